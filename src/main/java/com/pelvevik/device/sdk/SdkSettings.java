/*
 * Package-wide mutable static settings shared by the SDK, with a lookup of a channel ID from the
 * app's manifest meta-data. getChannelId caches the first non-empty result, and initPlatformName
 * builds platformName from that ID with an "and_" prefix.
 */
package com.pelvevik.device.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.pelvevik.device.sdk.tools.FileLogger;

import java.io.File;

class SdkSettings {
	protected final static boolean LOG_ENABLED = true;
	protected final static boolean TEST_MODE = false;
	protected final static boolean OFFLINE_MODE = false;

	public static String version = "1.2";
	protected static String platformName = "and";
	protected static String packageName = "com.pelvevik.device.sdk";
	/**
	 * This path is computed once, when the class loads, from the external storage directory.
	 */
	protected static String sdkDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + packageName + File.separator;
	protected static boolean landscape = true;
	protected static boolean zoomAllowed = true;
	protected static boolean cameraAllowed = true;
	protected static boolean audioAllowed = true;

	protected static String encodedKey = "<SDK_KEY>";

	private static String channelId = null;

	protected final static String apiUrl = "http://api.vendor.example/api.php?";

	public static String getChannelId(Context context){
		// Only a non-empty cached ID is returned early. If the key is absent, channelId stays
		// null, null is returned, and the next call reads the meta-data again.
		if (channelId!=null&&channelId.length() > 0){
			return channelId;
		}
		PackageManager packageManager =  context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				Bundle metaData = applicationInfo.metaData;
				if (metaData != null) {
					if (metaData.containsKey("UMENG_CHANNEL")) {
						Object obj = applicationInfo.metaData.get("UMENG_CHANNEL");
						FileLogger.logError("init", "read obj="+obj);
						if (obj instanceof Integer) {
							FileLogger.logError("init", "read int spid =" + obj);
							// A numeric meta-data value arrives as an Integer and is turned into
							// its decimal string, so 1001 becomes "1001". Any other type is cast
							// to String, and a non-string value throws ClassCastException, which
							// this method does not catch.
							channelId = ((Integer) obj).intValue() + "";
						} else {
							channelId = (String) obj;
						}
						FileLogger.logError("init", "read spid=" + channelId);
					}
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package stores "0", which is then cached.
			channelId = "0";
		}
		return channelId;
	}
	public static void initPlatformName(Context context, boolean tablet) {
		try {
			// A null channel ID produces "and_null". An exception from getChannelId leaves
			// platformName at its previous value.
			platformName = "and_" + getChannelId(context);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
