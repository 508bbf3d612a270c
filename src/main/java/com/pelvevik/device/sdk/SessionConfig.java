/*
 * Singleton holding an enabled flag and a timeout in seconds; the static accessors read through
 * the instance and fall back to defaults when reset has set it to null.
 */
package com.pelvevik.device.sdk;

class SessionConfig {

	private volatile static SessionConfig instance = new SessionConfig();

	public boolean enabled = false;

	protected int timeoutSeconds;

	private SessionConfig() {

	}

	protected static int getTimeoutMillis() {
		// A missing instance or a timeout of zero or less gives 30000 ms, while a timeout of 5
		// gives 5000 ms.
		return (null != instance && instance.timeoutSeconds > 0) ? instance.timeoutSeconds * 1000 : 30 * 1000;
	}

	public static SessionConfig getInstance() {
		if(null == instance) {
			synchronized(SessionConfig.class) {
				if(null == instance) {
					instance = new SessionConfig();
				}
			}
		}
		return instance;
	}

	public static boolean isEnabled() {
		return null != instance && instance.enabled;
	}

	public static void reset() {
		// The next getInstance call creates a default object with enabled set to false and a
		// timeout of 0.
		instance = null;
	}

}
