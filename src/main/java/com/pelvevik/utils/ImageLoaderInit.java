/*
 * Holds process-wide device state in static fields. init stores the context and screen size, and
 * setters record a fallback size and a video level. Decoder support is probed lazily from the
 * system codec list and is cached only once it is true. init must run before any method that reads
 * the stored context, such as showToast, supportsGlEs2 or getDensity, or those calls throw a
 * NullPointerException. Small helpers cover stopping a thread, copying an asset to private
 * storage, debug logging through Logger, detecting a launcher shortcut and a first-run flag.
 */
package com.pelvevik.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelvevik.device.sdk.R;
import com.pelvevik.lgplayer.MediaCodecHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImageLoaderInit {
	public final static String EMPTY = "";
	public final static int STATE_1 = 1;
	public final static int STATE_2 = 2;
	public final static int STATE_3 = 3;
	public final static int STATE_4 = 4;
	public final static int FLAG_256 = 256;
	public final static int FLAG_257 = 257;
	public final static int FLAG_258 = 258;
	public static final boolean DEBUG = true;
	private static String globalIdKey = "global_id";
	private static String hasRunKey = "hasrunned";
	private static WindowManager windowManager;
	private static Context context;
	private static int screenWidth, screenHeight;
	private static int videoLevel, fallbackWidth, fallbackHeight;
	private static boolean videoDecoderSupported, audioDecoderSupported;
	/**
	 * Interrupts a live thread and blocks until it ends; a null or finished thread is left alone.
	 * Always returns null, so a caller can write t = joinThread(t) to drop its reference in one
	 * step.
	 */
	public static  Thread joinThread(Thread t){
		
		if(t != null && t.isAlive()){
			t.interrupt();
			
			try {
				t.join();
			} catch (Exception e) {
				e.printStackTrace();
				// If this thread is interrupted while joining, InterruptedException clears its
				// interrupt flag, so the flag is set again here for callers further up to see.
				Thread.currentThread().interrupt();
			}
			
		}	
		return null;
	}
	/**
	 * Non-positive levels are ignored and the previous value is kept, which is 0 until a level is
	 * set. setFallbackWidth and setFallbackHeight follow the same rule.
	 */
	public static void setVideoLevel(int level) {
		if (level > 0) {
			videoLevel = level;
		}
	}
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}
	/**
	 * 初始化屏幕信息
	 * 
	 * @param contextIn
	 */
	public static void init(Context contextIn) {
		context = contextIn;
		// When no window service is returned, the screen size keeps its previous values, which are
		// 0 before any set.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			setScreenSize(metrics.widthPixels, metrics.heightPixels);
		}
	}
	/**
	 * 将assets中的文件复制到应用私有目录
	 * 
	 * @param context
	 * @param destFile
	 * @param srcFile
	 * @return false when the asset could not be read or written
	 */
	public static boolean unpackAsset(Context context, String destFile, String srcFile) {
		byte[] buf = new byte[1024];
		FileOutputStream fo = null;
		InputStream fi = null;
		try {
			// The destination is opened first with MODE_PRIVATE, so it is created or emptied even
			// when the asset then fails to open.
			fo = context.openFileOutput(destFile, Context.MODE_PRIVATE);
			fi = context.getAssets().open(srcFile);
			// Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as
			// 1024, 1024 and 452 bytes.
			while (true) {
				int readBytes = fi.read(buf);
				if (readBytes == -1) {
					break;
				}
				fo.write(buf, 0, readBytes);
			}
		} catch (Exception e) {
			if (DEBUG) {
				ImageLoaderInit.logInfo("unpack err:" + e.toString());
			}
			e.printStackTrace();
			// Any open, read or write failure returns false. The finally block still flushes and
			// closes both streams, and errors there are only printed and do not change the result.
			return false;
		} finally {
			try {
				if (fo != null) {
					fo.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fo != null) {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fi != null) {
					fi.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	/**
	 * log打印
	 * 
	 * @param info
	 */
	public static void logInfo(String info) {
		if (DEBUG) {
			Logger.verbose("", info);
		}
	}
	/**
	 * toast文字提示
	 * 
	 * @param msg
	 * @param ims
	 */
	public static void showToast(String msg, int ims) {
		// The duration argument is not used, so ToastUtil always shows a short toast. This needs
		// init to have stored the context.
		ToastUtil.showToast(context, msg);
	}
	public static void setAudioDecoderSupported(boolean supported){
		audioDecoderSupported = supported;
	}
	/**
	 * 判断设备支不支持GPU加速
	 * 
	 * @return
	 */
	public static boolean supportsGlEs2() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is OpenGL ES
		// 2.0, and a 3.0 device (0x30000) also passes.
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}
	/**
	 * 判断是否快捷方式已建立
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean hasLauncherShortcut(Activity activity) {
		// Searches the launcher favorites provider for a row whose title equals the trimmed app
		// name. A null cursor, as when the provider is absent, counts as no shortcut.
		Uri uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { "title", "iconResource" }, "title=?",
				new String[] { activity.getString(R.string.app_name).trim() }, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (cursor != null) cursor.close();
			return false;
		}
	}
	public static int getScreenHeight() {
		return screenHeight;
	}
	public static void setFallbackHeight(int height) {
		if (height > 0) {
			fallbackHeight = height;
		}
	}
	public static void setVideoDecoderSupported(boolean supported){
		videoDecoderSupported = supported;
	}
	/**
	 * 判断当前设备是否支持GPU加速2.0
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean checkGlEs2(Context ctx) {
		// Runs the same test as supportsGlEs2 but uses the given context, so it works before init.
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}
	
	/**
	 * Returns true only when hasSystemCodecs passes and a colour format of the codec from
	 * MediaCodecHelper.findFirstDecoder appears in supportedFormats. Every format the codec
	 * reports is logged, and any exception gives false.
	 */
	private static boolean hasDecoder(String mime) {
		if (hasSystemCodecs()) {
			try {
				MediaCodecInfo.CodecCapabilities caps = MediaCodecHelper.findFirstDecoder(mime)
						.getCapabilitiesForType(mime);
				int profile = caps.profileLevels.length;

				int[] colorFormats = caps.colorFormats;
				int[] supportedFormats = {};
				boolean foundSupport = false;
				for (int i = 0; i < colorFormats.length; i++) {
					logInfo("support format:" + colorFormats[i]);
					for (int j = 0; j < supportedFormats.length; j++) {
						if (supportedFormats[j] == colorFormats[i]) {
							logInfo("find support format:" + colorFormats[i]);
							foundSupport = true;
						}
					}
				}
				return foundSupport;
			} catch (Exception e) {
				return false;
			}
		}

		return false;
	}
	public static int getScreenWidth() {
		return screenWidth;
	}
	public static void setFallbackWidth(int width) {
		if (width > 0) {
			fallbackWidth = width;
		}
	}
	/**
	 * 第一次运行App标志
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkFirstRun(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns true whenever the flag already exists; only the call that first writes it
		// returns false. commit writes synchronously, so the flag is stored before this returns.
		if (prefs.contains(hasRunKey)) {
			return true;
		}
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(hasRunKey, true);
		prefsEditor.commit();
		return false;
	}
	public static int getVideoLevel() {
		return videoLevel;
	}
	public static int getFallbackHeight() {
		return fallbackHeight;
	}
	public static int getFallbackWidth() {
		return fallbackWidth;
	}
	/**
	 * 获取屏幕密度
	 * 
	 * @return
	 */
	public static float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}
	
	private static boolean hasSystemCodecs() {
		// A missing or unreadable config file leaves fis null, and the method returns false.
		File sMediaCodecConfigFile = new File("/system/etc/media_codecs.xml");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(sMediaCodecConfigFile);
		} catch (Exception e) {

		}

		boolean ret = false;
		if (fis != null) {
			try {
				// A parse error ends the walk early and keeps whatever ret held at that point; the
				// stream is closed afterwards in either case.
				XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
				xpp.setInput(fis, "UTF-8");
				int eventType = xpp.getEventType();

				// Walks every parser event but examines only START_TAG events named MediaCodec.
				// Once ret is true it is never reset.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String name = xpp.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("MediaCodec".equals(name)) {
							String mime = xpp.getAttributeValue(0);

							if (mime.startsWith("")) {
								// Codecs whose first attribute begins with OMX.google. never set
								// ret.
								if (!mime.startsWith("OMX.google.")) {

									ret = true;

								}
							}
						}
						break;
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {

			}
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static boolean isAudioDecoderSupported() {
		// Only a true result is cached, so while the flag is false each call probes again. Calling
		// setAudioDecoderSupported(true) skips probing from then on.
		if(!audioDecoderSupported){
			audioDecoderSupported = hasDecoder(MediaFormat.MIMETYPE_AUDIO_AAC);
		}
		return audioDecoderSupported;
	}
	public static boolean isVideoDecoderSupported() {
		// Uses the same caching as the audio check, here for AVC video. ScreenSize uses this
		// result to choose real or fallback dimensions.
		if(!videoDecoderSupported){
		videoDecoderSupported  = 	hasDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);
		}
		return videoDecoderSupported;
	}
}
