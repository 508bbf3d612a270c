/*
 * Keeps the SDK's single shared state: the application context, init flags and a main-thread
 * handler. init2 records the context, sets up storage paths and image loading, then checks the key
 * against the server on a background thread with retries, reporting through InitListener. The
 * start methods build an Intent with address, credentials, ports and lifetime extras and launch
 * the host app's control activity; if that activity does not resolve, they fall back to
 * BaseDeviceControlActivity. init2 must run first, since the launch code resolves classes through
 * the stored context. release wipes the state and drops the instance.
 */
package com.pelvevik.device.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvevik.device.sdk.bean.ConnectInfo;
import com.pelvevik.device.sdk.tools.FileLogger;
import com.pelvevik.device.sdk.tools.JsonUtils;
import com.pelvevik.utils.ImageLoaderInit;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import handler.ActivityHandler;
import handler.MessageListener;

/**
 * sdk功能控制
 * 
 */
final class SdkController implements MessageListener {
	private final String logTag = "g";

	private Context context = null;
	/**
	 * Set once the server returns any non-null reply, even a failed check, so isInited2 can be
	 * true while isInitSucceeded is false.
	 */
	private boolean contextReady = false;

	private boolean connecting = false;
	private Device currentDevice;

	private boolean initSucceeded;

	private Handler handler;

	/**
	 * Stops a second init thread from starting. It is also the retry loop's run condition, so
	 * release ends the loop at its next check.
	 */
	private boolean initRunning;

	/**
	 * Created eagerly, so getInstance's null branch only runs after release has cleared the
	 * instance.
	 */
	private static volatile SdkController instance = new SdkController();

	public static SdkController getInstance() {
		if (instance == null) {
			synchronized (SdkController.class) {
				if (instance == null) {
					instance = new SdkController();
				}
			}
		}
		return instance;
	}

	private SdkController() {
		// Bound to the main looper, so its messages reach handleMessage on the UI thread.
		handler = new ActivityHandler(SdkController.this, Looper.getMainLooper());

		contextReady = false;
		context = null;

		connecting = false;
		currentDevice = null;

		initSucceeded = false;

		initRunning = false;
	}

	private void startPendingPlay(Activity activity) {

		if (currentDevice != null) {
			startPlayWithDevice(activity, currentDevice, null);
		}
	}


	//ImageLoader初始化
	private static void initImageLoader(Context context) {
		// A running ImageLoader is destroyed first so the new configuration takes effect. It keeps
		// a 2*1024*1024 = 2,097,152-byte memory cache and serves the newest requests first.
		try {
			// if ImageLoader is init, we will stop then restart it.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.memoryCacheSize(2 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order, and the first failure picks the toast text. A null device and a
	 * non-positive accessTime both give out_of_date. The token must contain "#" and the address
	 * must be non-empty.
	 */
	private void startPlayWithDevice(Context context, Device device,
			Intent userIntent) {
		try {
			FileLogger.logError(logTag, "startPlay");

			Intent localIntent = null;
			String errMsg = null;

			if (device == null) {
				errMsg = context.getString(R.string.out_of_date);
			} else if (device.accessTime <= 0) {
				errMsg = context.getString(R.string.out_of_date);
			} else if (!device.isOnline()) {
				errMsg = context.getString(R.string.device_is_offline);
			} else if (!device.isActive()) {
				errMsg = context.getString(R.string.device_is_chulizhong);
			} else if (TextUtils.isEmpty(device.token)
					|| !device.token.contains("#")
					|| TextUtils.isEmpty(device.address)) {
				errMsg = context.getString(R.string.get_device_state_fail);
			} else {
				localIntent = new Intent();

				String clsName = this.context.getPackageName() + ".devicesdk.DeviceControlActivity";
				FileLogger.logError(logTag, "className="+clsName);	
				localIntent.setClassName(this.context, clsName);

				if (!(context instanceof Activity)) {
					// Starting an activity from a non-Activity context requires
					// FLAG_ACTIVITY_NEW_TASK.
					localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				if (userIntent != null) {
					localIntent.putExtra(IntentExtras .EXTRA_USER_INTENT, userIntent);
				}

				localIntent.putExtra(IntentExtras .EXTRA_FULLSCREEN, SdkSettings.zoomAllowed);
				localIntent.putExtra(IntentExtras .EXTRA_ADDRESS, device.address);

				String token = device.token;
				// The split must give exactly two parts, the user and the password key. "a#b"
				// works, but "a#b#c" gives three parts and "a#" gives one, because String.split
				// drops a trailing empty part.
				String[] tokenParas = token.split("#");
				if (tokenParas != null && tokenParas.length == 2) {
					localIntent.putExtra(IntentExtras .EXTRA_USER, tokenParas[0]);
					localIntent.putExtra(IntentExtras .EXTRA_PASSWORD_KEY, tokenParas[1]);
				} else {
					FileLogger.logError(logTag, "device token is valid");
					// Setting errMsg here means the toast is shown instead of the launch, even
					// though the other extras were already added.
					errMsg = context.getString(R.string.get_device_state_fail);
				}
				localIntent.putExtra(IntentExtras .EXTRA_UDP_PORT, device.port);
				localIntent.putExtra(IntentExtras .EXTRA_EXPIRE_MILLIS, device.accessTime);

				// The class name is built from the host app's package. If nothing resolves, the
				// SDK's own BaseDeviceControlActivity is used instead.
				if (localIntent.resolveActivityInfo(this.context
						.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY) == null) {				
					localIntent.setClass(this.context,
							BaseDeviceControlActivity.class);
				}
			}
			if (errMsg != null) {
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			} else {
				context.startActivity(localIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like startPlay but always targets the standard control activity. The address extra is
	 * the RTSP URL, and the camera ip and ports are passed separately.
	 */
	private void startPlayWithParams(Context context, DeviceConnectParams params,
			Intent userIntent) {
		try {
			FileLogger.logError(logTag, "startPlay");

			Intent localIntent = new Intent();

			String clsName = this.context.getPackageName() + ".devicesdk.DeviceControlActivity";
			FileLogger.logError(logTag, "className="+clsName);				
			localIntent.setClassName(this.context, clsName);

			if (!(context instanceof Activity)) {
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (userIntent != null) {
				localIntent.putExtra(IntentExtras .EXTRA_USER_INTENT, userIntent);
			}

			localIntent.putExtra(IntentExtras .EXTRA_FULLSCREEN, SdkSettings.zoomAllowed);
			String rtspUrl = params.buildRtspUrl();
			localIntent.putExtra(IntentExtras .EXTRA_ADDRESS, rtspUrl);

			localIntent.putExtra(IntentExtras .EXTRA_USER, params.user);
			localIntent.putExtra(IntentExtras .EXTRA_PASSWORD_KEY, params.password);
			
			localIntent.putExtra(IntentExtras .EXTRA_UDP_PORT, params.udpPort);
			localIntent.putExtra(IntentExtras .EXTRA_EXPIRE_MILLIS, params.expireMillis);
			
			localIntent.putExtra(IntentExtras.EXTRA_CAMERA_IP, params.ip);
			localIntent.putExtra(IntentExtras.EXTRA_CAMERA_TCP_PORT, params.cameraTcpPort);
			localIntent.putExtra(IntentExtras.EXTRA_CAMERA_UDP_PORT, params.cameraUdpPort);

			if (localIntent.resolveActivityInfo(this.context
					.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY) == null) {			
				localIntent.setClass(this.context,
						BaseDeviceControlActivity.class);
			}
			
			context.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * formatIntKey(7) gives "1_7" and formatStringKey("x") gives "2_x", so the prefix tells the
	 * two key kinds apart.
	 */
	private static class KeyFormatter {
		
		public static String formatIntKey(int key){
			final int TYPE_INT = 1; 
			return String.format("%d_%d", TYPE_INT, key);
		}
		
		public static String formatStringKey(String key){
			final int TYPE_STRING = 2; 
			return String.format("%d_%s", TYPE_STRING, key);
		}
		
		private static final int CODE_100 = 100;
		private static final int CODE_101 = 101;
		private static final int CODE_102 = 102;
		private static final int CODE_103 = 103;
		private static final int CODE_104 = 104;

	}

	private void reportCheckFail(DeviceSdkInstance.CheckDeviceInfoListener listener, String tag) {

		reportCheckResult(listener, tag, "校验失败");
	}

	/**
	 * The log line joins tag and message. A null listener is skipped, so the failure is only
	 * logged.
	 */
	private void reportCheckResult(DeviceSdkInstance.CheckDeviceInfoListener listener, String tag,
			String errMsg) {

		FileLogger.logError(logTag, tag + errMsg);
		if (listener != null) {
			listener.checkFail(tag, errMsg);
		}
	}

	/**
	 * The listener receives only the boolean; msg goes to the log alone.
	 */
	private void notifyInitFinish(DeviceSdkInstance.InitListener listener, boolean result, String msg) {

		FileLogger.logError(logTag, result + ",init msg=" + msg);

		if (listener != null) {
			listener.initFinish(result);
		}
	}

	//等开发者向服务器请求并校验相应的sp_key。
	private void initWithKey(final String key, final DeviceSdkInstance.InitListener listener) {
		// An empty key fails at once without starting a thread.
		if (TextUtils.isEmpty(key)) {
			FileLogger.logError(logTag, "未初始化");
			notifyInitFinish(listener, false, "no found key");
			return;
		}

		// A call made while a check is already running returns without ever invoking its listener.
		if (initRunning) {
			FileLogger.logError(logTag, "has another init thread running");
			return;
		}
		// At most 20 attempts with 200 ms between them, so at least 20*200 = 4,000 ms of waiting
		// before the final failure.
		final int tryCount = 20;
		initRunning = true;
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; initRunning && i < tryCount; i++) {
					try {

						Map<String, String> params = new HashMap<String, String>();

						params.put("key", key);
						String rtn = ApiClient.getWithCommonParams("check_sp",
								params);

						FileLogger.logError(logTag,
								"get init data=" + rtn);

						if (rtn != null) {							
							// Any non-null reply ends the retrying. If the JSON parse below
							// throws, the catch sleeps, the loop sees initRunning false and exits,
							// and the listener gets false with "fail".
							initRunning = false;
							contextReady = true;

							String result = null;

							JSONObject json = new JSONObject(rtn);
							result = JsonUtils
									.optString("code", json);
							
							// Success is only the string code "200". Any other code reports the
							// reply's msg field.
							initSucceeded = "200".equals(result);

							if (initSucceeded) {
								notifyInitFinish(listener, true, "succ");
							} else {
								String errMsg = JsonUtils
										.optString("msg", json);
								notifyInitFinish(listener, false, errMsg);
							}
							return;
						} else {
							FileLogger.logError(logTag,
									"get init data fail");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {						
						Thread.sleep(200);
					} catch (InterruptedException e) {
						// An interrupt escapes as a RuntimeException, which ends the thread before
						// the final listener callback.
						throw new RuntimeException(e);
					}
				}
				initRunning = false;
				notifyInitFinish(listener, false, "fail");
			}
		}).start();

	}

	private static void setupPaths(Context context) {

		try {
			SdkSettings.packageName = context.getPackageName();

			// The SDK directory is the parent of the app's external files directory. If external
			// storage is unavailable, the exception is caught and sdkDir keeps its previous value.
			SdkSettings.sdkDir = context.getExternalFilesDir(null).getParent()
					+ File.separator;

			File destDir = new File(SdkSettings.sdkDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null connectInfo returns silently. Credentials and ports come from DeviceConnectParams, so
	 * an empty pass keeps the default password.
	 */
	public void startPlay(Context context, ConnectInfo connectInfo) {

		try {		
			FileLogger.logError(logTag, "startPlay");

			if (connectInfo == null) {
				return;
			}
			
			DeviceConnectParams params = DeviceConnectParams.fromConnectInfo(connectInfo);
			Intent localIntent = new Intent();

			String clsName;
			if (connectInfo.isCustomUi) {
				clsName = this.context.getPackageName() + ".devicesdk.CustomDeviceControlActivity";
				FileLogger.logError(logTag, "className="+clsName);
			}else {				
				clsName = this.context.getPackageName() + ".devicesdk.DeviceControlActivity";
				FileLogger.logError(logTag, "className="+clsName);				
			}
			localIntent.setClassName(this.context, clsName);

			if (!(context instanceof Activity)) {
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			Intent userIntent = connectInfo.intent;
			if (userIntent != null) {
				localIntent.putExtra(IntentExtras .EXTRA_USER_INTENT, userIntent);
			}

			localIntent.putExtra(IntentExtras .EXTRA_FULLSCREEN, SdkSettings.zoomAllowed);
			String rtspUrl = params.buildRtspUrl();
			localIntent.putExtra(IntentExtras .EXTRA_ADDRESS, rtspUrl);

			localIntent.putExtra(IntentExtras .EXTRA_USER, params.user);
			localIntent.putExtra(IntentExtras .EXTRA_PASSWORD_KEY, params.password);

			localIntent.putExtra(IntentExtras .EXTRA_UDP_PORT, params.udpPort);
			localIntent.putExtra(IntentExtras .EXTRA_EXPIRE_MILLIS, params.expireMillis);
			
			localIntent.putExtra(IntentExtras.EXTRA_CAMERA_IP, params.ip);
			localIntent.putExtra(IntentExtras.EXTRA_CAMERA_TCP_PORT, params.cameraTcpPort);
			localIntent.putExtra(IntentExtras.EXTRA_CAMERA_UDP_PORT, params.cameraUdpPort);

			if (localIntent.resolveActivityInfo(this.context
					.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY) == null) {								
				// A custom-UI request that does not resolve launches nothing rather than falling
				// back to the standard screen.
				if (connectInfo.isCustomUi) {
					return;
				}else {
					localIntent.setClass(this.context,
							BaseDeviceControlActivity.class);
				}				
			}	
			context.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void init2(Context context, String key,
			DeviceSdkInstance.InitListener listener) {

		if (context != null) {
			// Only the application context is stored, so the singleton holds no Activity; a null
			// context leaves any earlier one in place.
			this.context = context.getApplicationContext();
		}

		setupPaths(context);
		ImageLoaderInit.init(context);
		initImageLoader(context);

		SdkSettings.initPlatformName(context, false);
		
		// The key check starts last, after paths, image loading and platform name are set, because
		// its request reads SdkSettings.
		initWithKey(key, listener);
	}

	public boolean isInitSucceeded() {
		return initSucceeded;
	}

	public final boolean isInited2() {
		// True once a server reply has arrived, whatever it said; isInitSucceeded is true only for
		// code 200.
		return this.context != null && contextReady;
	}

	public final void release() {

		context = null;
		contextReady = false;

		connecting = false;

		initSucceeded = false;

		initRunning = false;

		// The next getInstance call builds a fresh controller, so init2 must run again before any
		// launch.
		instance = null;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			int what = msg.what;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
