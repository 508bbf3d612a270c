/*
 * Names the Intent extra keys under which SdkController passes connection details to the device
 * control activity.
 */
package com.pelvevik.device.sdk;

public final class IntentExtras {
	/**
	 * These key strings must match what the control activity reads; EXTRA_FULLSCREEN carries
	 * SdkSettings.zoomAllowed.
	 */
	protected static final String EXTRA_FULLSCREEN = "intent_p2";
	protected static final String EXTRA_ADDRESS = "intent_p1";
	protected static final String EXTRA_USER = "intent_p5";
	protected static final String EXTRA_PASSWORD_KEY = "intent_p6";
	protected static final String EXTRA_UDP_PORT = "intent_p7";
	protected static final String EXTRA_KEYBOARD_VISIBLE = "intent_p3";
	/**
	 * Carries a long lifetime in milliseconds, taken from DeviceConnectParams.expireMillis or
	 * Device.accessTime.
	 */
	protected static final String EXTRA_EXPIRE_MILLIS = "intent_p11";
	protected static final String EXTRA_CAMERA_IP = "intent_p12";
	/**
	 * Type:int
	 */
	protected static final String EXTRA_CAMERA_TCP_PORT = "intent_p13";
	/**
	 * Type:int
	 */
	protected static final String EXTRA_CAMERA_UDP_PORT = "intent_p14";
	public static final String EXTRA_P15 = "intent_p15";
	
	
	
	/**
	 * Carries the caller's own Intent as a nested extra, added only when the caller supplies one.
	 */
	protected static final String EXTRA_USER_INTENT = "intent_user_intent"; 
}
