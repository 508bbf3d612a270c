/*
 * Exposes a device SDK to uni-app JavaScript. Each annotated method forwards its arguments to the
 * single shared DeviceSdkInstance, so calls from any page act on the same SDK state.
 */
package io.dcloud.uniplugin;

import com.pelvevik.device.sdk.DeviceSdkInstance;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class IgDeviceSdkModule extends UniModule {

    /**
     * Runs off the UI thread, and the context passed along comes from the uni-app instance hosting
     * this module.
     */
    @UniJSMethod(uiThread = false)
    public void initSdk(String megCode) {
        DeviceSdkInstance.getInstance().initSdk(mUniSDKInstance.getContext(), megCode);
    }

    @UniJSMethod(uiThread = false)
    public boolean isInited() {
        return DeviceSdkInstance.getInstance().isInited();
    }

    /**
     * Runs on the UI thread, unlike initSdk and isInited, and passes the address and four ports
     * through unchanged.
     */
    @UniJSMethod(uiThread = true)
    public void startConnectDevice(String deviceIP, int port, int udpPort, int cameraTcpPort, int cameraUdpPort) {
        DeviceSdkInstance.getInstance().startConnectDevice(deviceIP, port, udpPort, cameraTcpPort, cameraUdpPort);
    }

    @UniJSMethod(uiThread = true)
    public void releaseSdk() {
        DeviceSdkInstance.getInstance().releaseSdk();
    }

    @UniJSMethod(uiThread = true)
    public void setScreenOrientation(boolean isHorizontal) {
        DeviceSdkInstance.getInstance().setScreenOrientation(isHorizontal);
    }

}
