/*
 * Single-method callback interface that receives one string through onLog.
 */
package com.pelvevik.utils;

public interface LogCallback {
	
	public void onLog(String tag);
}
