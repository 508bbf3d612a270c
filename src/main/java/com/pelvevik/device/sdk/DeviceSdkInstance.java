/*
 * Process-wide singleton that forwards SDK init, status checks and connect calls to SdkController,
 * keeps the application context and writes the orientation setting into SdkSettings.
 * startConnectDevice reaches startPlay only after the controller reports a successful init;
 * otherwise it only logs an error. releaseSdk clears the instance, so the next getInstance call
 * builds a fresh one with no context.
 */
package com.pelvevik.device.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import handler.ActivityHandler;
import handler.MessageListener;
import com.pelvevik.device.sdk.bean.ConnectInfo;
import com.pelvevik.device.sdk.tools.FileLogger;

public final class DeviceSdkInstance implements MessageListener {
	private final String TAG = "DeviceSdkInstance";

	@SuppressWarnings("deprecation")
	private Handler mHandler = new ActivityHandler(this, Looper.getMainLooper());

	/**
	 * The instance is created eagerly, so the null checks in getInstance only matter after
	 * releaseSdk has cleared it.
	 */
	private volatile static DeviceSdkInstance instance = new DeviceSdkInstance();

	private Context mContext;

	private SdkController sdkExe = SdkController.getInstance();

	private SdkController getSdkExe() {
		// The controller is fetched again if the field is null, so every call site goes through
		// this getter.
		if(null == sdkExe) {
			sdkExe = SdkController.getInstance();
		}
		return sdkExe;
	}

	private DeviceSdkInstance() {
	}

	public static DeviceSdkInstance getInstance() {
		if(null == instance) {
			synchronized(DeviceSdkInstance.class) {
				if(null == instance) {
					instance = new DeviceSdkInstance();
				}
			}
		}
		return instance;
	}

	@Override
	public void handleMessage(Message message) {
		try {
			switch(message.what) {

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void initSdk(Context context, String devices) {
		initSdk(context, devices, null);
	}

	public void initSdk(Context context, String key, InitListener listener) {
		if(null != context) {
			// Only the application context is kept. A null context leaves the previous mContext in
			// place, while init2 still receives the argument exactly as given.
			mContext = context.getApplicationContext();
		}
		getSdkExe().init2(context, key, listener);
	}

	public boolean isInited() {
		return getSdkExe().isInited2();
	}

	/** [外放接口] 释放SDK 置换instance为null */
	public void releaseSdk() {
		if(null != sdkExe) {
			sdkExe.release();
		}
		mContext = null;
		// A later getInstance call returns a new object whose mContext stays null until initSdk
		// runs on it.
		instance = null;
	}

	public void setScreenOrientation(boolean landscape) {
		SdkSettings.landscape = landscape;
	}

	public Context getContext() {
		return mContext;
	}

	public final void startConnectDevice(String ip, int tcpPort, int udpPort) {
		// The camera ports default to 0.
		startConnectDevice(new ConnectInfo(ip, tcpPort, udpPort, 0, 0));
	}

	public final void startConnectDevice(String ip, int tcpPort, int udpPort,
			int cameraTcpPort, int cameraUdpPort) {
		startConnectDevice(new ConnectInfo(ip, tcpPort, udpPort, cameraTcpPort, cameraUdpPort));
	}

	public final void startConnectDevice(ConnectInfo connectInfo) {
		if(getSdkExe().isInitSucceeded()) {
			// mContext is null here if initSdk was never called on this instance or was called
			// with a null context.
			getSdkExe().startPlay(mContext, connectInfo);
		} else {
			FileLogger.logError(TAG, "not init or disable use");

		}
	}

	public interface InitListener {
		void initFinish(boolean succ);
	}


	public interface CheckDeviceInfoListener {
		void startCheck();

		void checkSucc();

		void checkFail(String errMsg, String errCode);
	}

	public static boolean isDebug() {
		return false;
	}

	public static boolean allowZoom() {
		return SdkSettings.zoomAllowed;
	}

	private void setAllowZoom(boolean zoom) {
		SdkSettings.zoomAllowed = zoom;
	}

}
