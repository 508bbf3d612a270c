/*
 * Singleton bridge between Java and a native VR renderer. Lifecycle calls go straight to native
 * methods, while the Java side owns the SurfaceTexture that receives video frames. setDisplay
 * passes the holder's Surface to native code, which returns a texture id, and a new SurfaceTexture
 * is built on it the first time or when native reports a change. getShowSurface wraps that texture
 * in a Surface that a player draws into. onFrameAvailable and updateTexture share bUpdateTex under
 * a lock, so a new frame waits until the renderer has consumed the previous one.
 */
package com.pelvevik.media.player.vr;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.pelvevik.media.player.util.utils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LGVR implements SurfaceTexture.OnFrameAvailableListener {
	private static LGVR	vrImpInstance	= null;
	private static Object obj=new Object();
	private SurfaceHolder mHolder=null;
	
	private int 		mTexture		= -1;
	private SurfaceTexture videoTexture = null;
	/**
	 * True while a frame has arrived but updateTexture has not yet latched it. It is read and
	 * written only while holding lock.
	 */
	private boolean 	bUpdateTex 		= false;
	private Surface 	mSurface 		= null;
	private boolean 	bNeedReNew 		= false;
	private WindowManager m_winManager = null;

	private boolean 	playReady 	= false;
	
	private native void _prepareAsync(Context ctx, float xDim, float yDim);
	private native void _notifyRender();
	private native int _setsurface(Surface surface,Object result);
	private native int _surfaceDestroyed();
	private native void _setAssetManager(Object obj);
	private native void _resume();
	private native void _pause();
	private native void _start();
	private native void _stop();
	private native void _suspend();
	public native void _setSplitLineWidth(int width);
	public native void _setPanoRotate(float pitch, float yaw, float angle);
	public native int _getVrMode();
	
	public native void _setPlayerMode(int mode);
	private native void _setup(int mode);
	private native void _release();
	
	private LGVR() {
		playReady = false;
	}
	/**
	 * Values -1, 0 and 1 are passed to _setup and compared with _getVrMode.
	 */
	public enum PlayMode {
		NULL_VR(-1), NORMAL_VR(0), DEEP_VR(1);

		private int	value;

		private PlayMode(int val) {
			value = val;
		}

		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Creation is synchronized, so concurrent first calls still share one instance.
	 */
	public static LGVR getInstance() {
		synchronized (obj) {
			if (vrImpInstance == null) {
				vrImpInstance = new LGVR();
			}
		}
		return vrImpInstance;
	}

	/**
	 * A new Surface is built, in place of the earlier one, once after setDisplay created a new
	 * SurfaceTexture (bNeedReNew); otherwise the cached one is returned.
	 */
	public Surface getShowSurface() {
		if(videoTexture!=null) {
			if(mSurface==null || this.bNeedReNew) {
				if(mSurface != null) mSurface.release();
				mSurface = new Surface(videoTexture);
				bNeedReNew = false;
			}
			return mSurface;
		}
		return null;
	}

	private OnFrameComingListener onFrameComingListener=null;
	private Handler mHandler=new Handler();
	private boolean mNotifyFrameComing = false;
	private Lock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	
	@Override
	public void onFrameAvailable(SurfaceTexture surface) {		
		if(onFrameComingListener!=null) {
			onFrameComingListener.onFrameComming();
			onFrameComingListener = null;
		}
		lock.lock();
		if(bUpdateTex) {
			try{
				condition.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		bUpdateTex = true;
		lock.unlock();
	}
	
	public interface OnFrameComingListener {
		public void onFrameComming();
	}
	
	protected void registerFrameComming(OnFrameComingListener listener) {
		onFrameComingListener = listener;
	}
	
	protected boolean updateTexture(float[] m) {
		// Signals any blocked frame callback first. It then latches the newest image into the
		// texture and writes its 4x4 transform into m, which needs at least 16 floats. It returns
		// true only when a pending frame was latched, and updateTexImage needs the GL context that
		// owns the texture to be current on the calling thread.
		boolean ret = false;
		lock.lock();
		if(bUpdateTex) {
			condition.signal();
		}
		if(bUpdateTex && videoTexture!=null) {
			try {
				videoTexture.updateTexImage();
				videoTexture.getTransformMatrix(m);
				ret = true;
			} catch (Exception e) {
				utils.log("updateTexture:"+e.toString());
				ret = false;
			}
			// The flag is cleared even when latching throws, so that frame counts as consumed.
			bUpdateTex = false;
		}
		lock.unlock();
		
		return ret;
	}

	public void setup(PlayMode type) {
		_setup(type.getValue());
	}
	
	public void release() {
		_release();
	}
	
	/**
	 * Passes the screen's physical size in meters to native code, computed as pixels divided by
	 * dpi to get inches, then times 0.0254. For example, 1080 px at 400 xdpi gives 2.7 in, or
	 * about 0.0686 m. If reading the metrics fails, zeros are passed.
	 */
	public void prepareAsync(Context ctx) {
		try {
			_setAssetManager(ctx.getAssets());
		} catch (Exception ex) {
		}
		float fx=0.0f;
		float fy=0.0f;
		DisplayMetrics metric = new DisplayMetrics();
		try {			
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metric);
			
			float width = metric.widthPixels; // 屏幕宽度（像素）
			float density = metric.xdpi; // 屏幕密度（像素）
			float xinch = width / density; // 屏幕尺寸（寸）
			fx=xinch* 0.0254f;
			
			float height = metric.heightPixels; // 屏幕高度（像素）
			density = metric.ydpi; // 屏幕密度（像素）
			float yinch = height / density; // 屏幕尺寸（寸）
			fy = yinch * 0.0254f;
		} catch (Exception ex) {
			utils.log("prepareAsync:"+ex.toString());
		}
		_prepareAsync(ctx, fx, fy);
	}

	public void start() {
		_start();
	}

	public void pause() {
		_pause();
	}
	
	public void resume() {
		_resume();
	}
	
	public void stop() { 
		// Wakes a frame callback blocked in onFrameAvailable. Native stop runs only in NORMAL_VR
		// mode (0), while stopDeepVR calls it unconditionally.
		lock.lock();
		if(bUpdateTex) {
			condition.signal();
		}
		lock.unlock();
		
		if(_getVrMode()==PlayMode.NORMAL_VR.getValue()) {
			_stop();
		}
	}
	
	public void stopDeepVR() { 
		_stop();
		if (playReady) {
			playReady = false;
		}
	}
	
	public void suspend() {
		_suspend();
	}
	
	public void setDisplay(SurfaceHolder holder) {
		// The holder is stored even when it is null or invalid, and in that case nothing is sent
		// to native code.
		mHolder = holder;
		if(holder==null || !holder.getSurface().isValid()) {
			return;
		}
		
		SurfaceResult sret = new SurfaceResult();
		sret.status = 0;
		int texId = _setsurface(holder.getSurface(), sret);
		// A status above 0 means native code reports a new texture, so the old SurfaceTexture is
		// released and rebuilt. Otherwise bNeedReNew is false and getShowSurface keeps its cached
		// Surface.
		if (mTexture == -1 || sret.status > 0) {
			bNeedReNew = true;
			mTexture = texId;
			if (videoTexture != null) videoTexture.release();
			videoTexture = new SurfaceTexture(mTexture);
			videoTexture.setOnFrameAvailableListener(this);
		} else {
			bNeedReNew = false;
		}
	}
	
	public void surfaceDestoryed() {
		_surfaceDestroyed();
	}
	

	/**
	 * Carries a status back from _setsurface, reset to 0 before each call.
	 */
	class SurfaceResult {
		int status;
	}

}
