/*
 * Stand-in for the uni-app host's module base class (the uni-app SDK is served by no registry
 * here). The host creates the module and hands it its instance before calling any method.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
