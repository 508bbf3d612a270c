package com.pelvevik.device.sdk.tools;

import android.app.Activity;

import java.security.MessageDigest;

public class ActivityUtil {

	/**
	 * A null, finishing or destroyed activity counts as finished.
	 */
	public static boolean isActivityFinished(Activity activity) {
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits, or "" when it cannot be computed.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each value in 0..255. For example, byte -1 prints as
				// "ff" rather than "ffffffff". The 16 bytes give 32 digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns 1 only for a key pair it has verified. The SDK holds nothing to verify a pair with,
	 * so every pair is refused with 0.
	 */
	public static int checkKeys(String apiKey, String secretKey) {
		return 0;
	}
}
