/*
 * Connects a native real-time session to the Android camera and the audio recorder, with all state
 * held in static fields so only one session exists at a time. setFrameAvaListener must supply a
 * SurfaceTexture before startCam, which builds the audio manager, a looper thread for listener
 * callbacks and the native session handle. The native side calls onOpenCam, onCloseCam,
 * onOpenAudio and onCloseAudio, which post their work to that looper thread. Each camera frame on
 * the texture calls native update, and the first frame after a camera opens starts a repeating
 * autofocus loop. stopCam releases the camera, the audio, the native session and the looper.
 */
package com.pelvevik.rtc;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.pelvevik.lgplayer.LGUtil;
import com.pelvevik.media.player.IjkMediaPlayer;

import java.util.List;

public class RtcLib {
	static {
		// The native library is loaded only when LGUtil reports that loading is wanted.
		if (LGUtil.getIsLoadLibrary()) {
			IjkMediaPlayer.loadLibrary();
		}
	}

	private static Handler mHandler = null;
	private static Camera _cam = null;
	private static Parameters _par = null;
	private static SurfaceTexture _tex = null;
	/**
	 * Native session handle: zero means no session, and startCam and stopCam both test it.
	 */
	private static long pRtc = 0;
	private static Thread startPreviewThread = null;
	/**
	 * -1 means no camera has been chosen yet, so the next open in switchCamImp picks the back
	 * camera first.
	 */
	private static int mCurrentCamera = -1;
	private static int iCameraCnt = 0;
	private static int iFrontCameraIndex = -1;
	private static int iBackCameraIndex = -1;

	private static Activity mActivity = null;
	protected static native void update();
	protected static native void begincam();
	protected static native long stop(long pobj);
	protected static native long start(String netstr, int w, int h);
	public static native boolean init();
	public static native boolean uninit();
	protected static native void setPreviewSize(int w, int h);
	protected static native void sndaudio(byte[] data);
	public static native void setAutoScale(boolean bScale);

	/**
	 * Set by the first frame after a camera opens and cleared in switchCamImp, so each newly
	 * opened camera starts its own autofocus loop.
	 */
	private static boolean bUpdateBegin = false;

	public static interface RtcListener {
		boolean onOpenCam();
		void onStopCam();

		boolean onOpenAudio();
		void onStopAudio();
	}
	private static RtcListener mRtcListener = null;
	public static void setRtcListener(RtcListener listener) {
		mRtcListener = listener;
	}

	/**
	 * The runnable posts itself again one second later only when focus succeeds, so a failed focus
	 * or an exception ends the loop until bUpdateBegin is cleared.
	 */
	private static Runnable mUpdateBeginRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				_cam.autoFocus(new AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							Log.i("HL", "autofocus ok");
							camera.cancelAutoFocus();
							mHandler.postDelayed(mUpdateBeginRunnable, 1000);
						}
					}
				});
			} catch (Exception e) {
				Log.i("HL", "err:" + e.toString());
			}
		}
	};

	protected static void setFrameAvaListener(SurfaceTexture tex) {
		_tex = tex;
		Log.i("HL", "setTex:" + _tex);
		tex.setOnFrameAvailableListener(new OnFrameAvailableListener() {

			@Override
			public void onFrameAvailable(SurfaceTexture surfaceTexture) {
				update();
				if (!bUpdateBegin) {
					bUpdateBegin = true;
					mHandler.post(mUpdateBeginRunnable);
				}
			}
		});
	}

	/**
	 * When several cameras face the same way, later indices overwrite earlier ones, so the last
	 * index for each facing is kept.
	 */
	protected static void getCameraInfo() {
		CameraInfo ci = new CameraInfo();
		iCameraCnt = Camera.getNumberOfCameras();
		for (int i=0;i<iCameraCnt;i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == CameraInfo.CAMERA_FACING_FRONT) {
				iFrontCameraIndex = i;
			} else if (ci.facing == CameraInfo.CAMERA_FACING_BACK) {
				iBackCameraIndex = i;
			}
		}
	}

	private static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0: return 0;
		case Surface.ROTATION_90: return 90;
		case Surface.ROTATION_180: return 180;
		case Surface.ROTATION_270: return 270;
		}
		return 0;
	}

	public static void setCameraDisplayOrientation(Activity activity) {
		if (_cam == null) {
			return;
		}
		if (mCurrentCamera < 0) {
			return;
		}
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(mCurrentCamera, info);
		int rotation = getDisplayRotation(activity);
		int degrees = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera is mirrored, so its angle is negated. For example, orientation 270
			// and rotation 90 give (270+90)%360=0, then (360-0)%360=0, while a back camera with
			// orientation 90 and rotation 0 gives 90.
			degrees = (360 - (info.orientation + rotation) % 360) % 360;
		} else {
			degrees = (info.orientation - rotation + 360) % 360;
		}
		_cam.setDisplayOrientation(degrees);
	}

	private static Handler mMainHandler = null;

	private static void closeCamera() {
		try {
			// The catch also covers mHandler being null when this runs before startCam.
			mHandler.removeCallbacks(mUpdateBeginRunnable);
		} catch (Exception e) {
			
		}
		try {
			if (_cam != null) {
				_cam.stopPreview();
				_cam.release();
				_cam = null;
			}
		} catch (Exception e) {
		}
	}

	protected static void onCloseCam() {
		// The listener is told first, and the camera is released after it on the callback thread.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRtcListener != null) {
					mRtcListener.onStopCam();
				}
				closeCamera();
			}
		});
	}

	private static boolean openAudio() {
		Log.i("HL", "openAudio");
		// Returns false if recording throws, which also happens when mAudioMgr is still null
		// before startCam.
		try {
			mAudioMgr.startRecAudio();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private static boolean stopAudio() {
		Log.i("HL", "stopAudio");
		try {
			mAudioMgr.stopRecAudio();
		} catch (Exception e) {
				
		}
		return true;
	}

	protected static boolean onOpenCam() {
		// Always returns true right away, and the listener's boolean result is discarded because
		// it runs later on the looper thread.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRtcListener != null) {
					mRtcListener.onOpenCam();
				}
			}
		});
		return true;
	}

	protected static void onCloseAudio() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRtcListener != null) {
					mRtcListener.onStopAudio();
				}
				stopAudio();
			}
		});
	}

	protected static boolean onOpenAudio() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRtcListener != null) {
					mRtcListener.onOpenAudio();
				}
			}
		});
		return true;
	}

	public static boolean startCam(Activity activity, String ip, int tcpPort, int udpPort) {
		Log.i("HL", "mTex:" + _tex);
		// The Handler binds to the calling thread's Looper, so the caller must run on a thread
		// that has one.
		mHandler = new Handler();
		mActivity = activity;
		if (_tex == null) {
			return false;
		}
		// A repeated call while a session is active creates nothing new and just reports success.
		if (pRtc == 0) {
			mAudioMgr = new AudioMgr();
			mAudioMgr.setAudioCallBack(new AudioMgr.IAudioCallBack() {

				@Override
				public void onDataComing(byte[] data) {
					sndaudio(data);
				}
			});
			
			// Looper thread that delivers the listener callbacks
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					// This handler belongs to the new thread's looper, so every callback posted
					// through mMainHandler runs on that thread.
					mMainHandler = new Handler();
					Looper.loop();
				}
			}).start();
			pRtc = start(ip, tcpPort, udpPort);
		}
		return pRtc != 0;
	}
	
	public static boolean stopCam() {
		// The camera and audio stop before the native session ends, and the camera index is reset
		// so the next open picks the back camera again.
		if (pRtc != 0) {
			closeCamera();
			stopAudio();
			stop(pRtc);
			pRtc = 0;
			mCurrentCamera = -1;
			// The callback looper quits with the session; the next startCam makes a new one.
			if (mMainHandler != null) mMainHandler.getLooper().quit();
			return true;
		}
		// With no session active, the looper is still quit and false is returned.
		if (mMainHandler != null) {
			mMainHandler.getLooper().quit();
		}
		return false;
	}

	/**
	 * With bSwitchCam false and a camera already chosen, the same camera is reopened. For example,
	 * with back at 0 and front at 1, switching from 0 selects 1 and switching from 1 selects 0.
	 * With only one camera, a switch returns true without reopening.
	 */
	private static boolean switchCamImp(boolean bSwitchCam) {
		if (iCameraCnt == 0) {
			getCameraInfo();
		}
		if (_tex == null) {
			return false;
		}
		boolean bOpenCam = false;
		if (mCurrentCamera == -1) {
			if (iBackCameraIndex >= 0) {
				mCurrentCamera = iBackCameraIndex;
				bOpenCam = true;
			} else if (iFrontCameraIndex >= 0) {
				mCurrentCamera = iFrontCameraIndex;
				bOpenCam = true;
			}
			if (bOpenCam == false) {
				return false;
			}
		} else if (bSwitchCam){
			if (mCurrentCamera != iFrontCameraIndex
					&& iFrontCameraIndex != -1) {
				mCurrentCamera = iFrontCameraIndex;
				bOpenCam = true;
			} else if (mCurrentCamera != iBackCameraIndex
					&& iBackCameraIndex != -1) {
				mCurrentCamera = iBackCameraIndex;
				bOpenCam = true;
			}
		}
		if (!bOpenCam && bSwitchCam) {
			return true;
		}
		closeCamera();
		try {
			_cam = Camera.open(mCurrentCamera);
			if (_cam != null) {
				Parameters param = _cam.getParameters();
				List<Camera.Size> sizes = param.getSupportedPreviewSizes();
				for (int i=0;i<sizes.size();i++) {
					Log.i("HL", "" + sizes.get(i).width + "," + sizes.get(i).height);
				}
				// No preview size is set, so the device default size is reported to the native
				// side before the parameters are applied.
				param.setPreviewFormat(ImageFormat.NV21);
				param.setRotation(0);
				setPreviewSize(param.getPreviewSize().width,
						param.getPreviewSize().height);
				_cam.setParameters(param);
				_cam.setPreviewTexture(_tex);
				_cam.startPreview();
				bUpdateBegin = false;
				return true;
			}
		} catch (Exception e) {
			Log.i("HL", "error:" + e.toString());
			// A failed open releases any half-opened camera and returns false.
			closeCamera();
		}
		return false;
	}

	public static void openCameraDevice() {
		// begincam runs only after the camera opened and its preview started.
		if (switchCamImp(false)) {
			begincam();
		}
	}

	public static void closeCameraDevice() {
		closeCamera();
	}

	public static boolean switchCam() {
		return switchCamImp(true);
	}
	private static AudioMgr mAudioMgr = null;
	public static boolean openAudioDevice() {
		return openAudio();
	}

	public static void closeAudioDevice() {
		stopAudio();
	}
}
