/*
 * Compile-time constants for a release build that is not a debug build; because they are static
 * final primitives and strings, their values are inlined into the code that uses them.
 */
package com.pelvevik.device.sdk;

public final class SdkBuildInfo {
    public static final boolean IS_DEBUG = false;
    public static final String PACKAGE_NAME = "com.pelvevik.device.sdk";
    public static final String BUILD_TYPE = "release";
    public static final boolean IS_RELEASE = true;
}
