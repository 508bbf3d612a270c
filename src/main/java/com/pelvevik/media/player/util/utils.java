/*
 * Holds the log tag, an Info-level logging helper, and a flag set once at class load by
 * reflection.
 */
package com.pelvevik.media.player.util;

import android.util.Log;

public class utils {
	public static final String	TAG							= "IJKVR";
	public static final boolean	HAS_RELEASE_SURFACE_TEXTURE	= hasMethod("android.graphics.SurfaceTexture", "release");

	private static boolean hasMethod(String className, String name, Class<?>... parameterTypes) {
		try {
			Class<?> clazz = Class.forName(className);
			clazz.getDeclaredMethod(name, parameterTypes);
			return true;
		}
		catch (Throwable th) {
			// Any failure, such as a missing class or method, gives false.
			return false;
		}
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}
}
