package com.pelvevik.device.sdk;

public final class IntentExtras {
	/**
	 * These key strings must match what the control activity reads. The constant names do not
	 * describe the values they carry; for example, EXTRA_PORT_TCP holds SdkSettings.zoomAllowed.
	 */
	protected static final String EXTRA_PORT_TCP = "intent_p2";
	protected static final String EXTRA_ADDRESS = "intent_p1";
	protected static final String EXTRA_PORT_SECOND = "intent_p5";
	protected static final String EXTRA_PASSWORD_KEY = "intent_p6";
	protected static final String EXTRA_P7 = "intent_p7";
	protected static final String EXTRA_P3 = "intent_p3";
	protected static final String EXTRA_P11 = "intent_p11";
	protected static final String EXTRA_P12 = "intent_p12";
	/**
	 * Type:int
	 */
	protected static final String EXTRA_P13 = "intent_p13";
	/**
	 * Type:int
	 */
	protected static final String EXTRA_P14 = "intent_p14";
	public static final String EXTRA_P15 = "intent_p15";
	
	
	
	protected static final String EXTRA_USER_INTENT = "intent_user_intent"; 
}
