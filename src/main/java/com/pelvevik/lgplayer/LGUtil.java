package com.pelvevik.lgplayer;

import android.util.Log;

public class LGUtil {
	private final static String TAG = "HL";
	/**
	 * All library logging goes to info level under one tag.
	 */
	public static void L(String s) {
			Log.i(TAG, s);
	}
	/**
	 * Read in the static blocks of LGPlayer and RtcLib, so it must be set before they load.
	 */
	private static boolean loadLibrary = true;
	public static boolean getIsLoadLibrary(){
		return loadLibrary;
	}
	public static void setIsLoadLibrary(boolean isLoadLibrary){
		loadLibrary = isLoadLibrary;
	}
}
