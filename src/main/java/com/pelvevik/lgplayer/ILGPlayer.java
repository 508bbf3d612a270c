/*
 * Defines a SurfaceView-based player for remote video with control input: subclasses implement the
 * playback, option and input commands and report progress by calling the protected notify methods.
 * Those methods turn LGErrorCode state values into calls on four optional listeners. Each listener
 * type has a single slot, so setting one replaces the previous one and null silences it. The int
 * returned by each command is whatever the subclass reports.
 */
package com.pelvevik.lgplayer;

import android.content.Context;
import android.view.SurfaceView;

import java.util.Map;

public abstract class ILGPlayer extends SurfaceView {
	abstract public int prepare();
	abstract public int start(String url);
	abstract public int start(String url, Map<String, String> options);
	abstract public int start(String url, int imagelevel);
	abstract public int stop();
	abstract public int release();
	abstract public int deinit(long ptr);
	abstract public int setReconnect(int imagelevel); //重新启动显示 
	abstract public int setopt(String k, String v);
	abstract public int setoptInt(String k, int v);
	abstract public int setImageClarity(int imagelevel); // 设置当前播放视频清晰度，参数为imagelevel

	abstract public int writeDevice(int type, int devid, int cmd, int angle);
	abstract public int clipText(String text); // 发送剪切板
	abstract public int sendText(String text); // 发送文字

	abstract public int sendCmd(int cmd, int arg); // 发送命令
	abstract public int shutdown();
	public interface OnControlListener {
		public void onControlStart(ILGPlayer mp);
		public void onControlStop(ILGPlayer mp);
		public void onControlError(ILGPlayer mp,int error);
	}
	public interface OnPlayListener {
		public void onPlayPrepare(ILGPlayer mp, int status, int what);
		public void onPlayStart(ILGPlayer mp);
		public void onPlayStop(ILGPlayer mp);
		public void onPlayError(ILGPlayer mp,int error);
		public void onSetImageClarityRet(boolean success); // 切换清晰度的回调，返回是否切换成功
		public void onNotifyNetBusy();
	}
	public interface OnNotifyVideoSizeListener {
		void onVideoSize(ILGPlayer mp, int width, int height);
	}
	public interface OnNotifyRemoteListener {
		void onVideoRotate(ILGPlayer mp,int vertial);
		void onImePopup(ILGPlayer mp,boolean vertial);
	}
	public ILGPlayer(Context context) {
		super(context);
	}
	
	/**
	 * The notify methods run the listener on the calling thread; when no listener is set, the
	 * event is dropped without logging.
	 */
	protected final void notifyVideoSize(int width,int height){
		if(mOnNofiyVideoSizeListener==null)
			return;
		mOnNofiyVideoSizeListener.onVideoSize(this,width,height);
	}
	
	protected final void notifyOnControl(int state, int error){
		if(mOnContrlListener==null)
			return;
		// Only the three CTRL codes are mapped; any other state is just logged, so new codes need
		// a branch here to reach the listener.
		if(state==LGErrorCode.CTRL_CONNECT_START)
		{
			mOnContrlListener.onControlStart(this);
		}
		else if(state==LGErrorCode.CTRL_CONNECT_STOP)
		{
			mOnContrlListener.onControlStop(this);
		}
		else if(state==LGErrorCode.CTRL_CONNECT_FAIL)
		{
			mOnContrlListener.onControlError(this, error);
		}
		else
		{
			LGUtil.L("no support:"+state);
		}
	}
	protected final void notifyOnPlay(int state, int arg){
		if(mOnPlayListener==null)
			return;
		if(state==LGErrorCode.PLAY_PREPARE)
		{
			// The arg value is passed on as status, and the what argument is always 3.
			mOnPlayListener.onPlayPrepare(this, arg, 3);
		}
		else if(state==LGErrorCode.PLAY_STOP)
		{
			mOnPlayListener.onPlayStop(this);
		}
		else if(state==LGErrorCode.PLAY_START)
		{
			mOnPlayListener.onPlayStart(this);
		}
		else if(state==LGErrorCode.PLAY_ERROR)
		{
			mOnPlayListener.onPlayError(this,arg);
		}else if (state == LGErrorCode.PLAY_SETIMAGECLARITY) {
			// Any nonzero arg counts as success, so 0 reports failure and 1 or -1 report success.
			mOnPlayListener.onSetImageClarityRet(arg != 0);
		}else if (state == LGErrorCode.PLAY_NO_UPDATE) {
			mOnPlayListener.onNotifyNetBusy();
		}
		else
		{
			LGUtil.L("no support:"+state);
		}
	}

	protected final void notifyOnRotate(int v){
		if(mOnVideoRotate!=null)
			mOnVideoRotate.onVideoRotate(this, v);
	}
	protected final void notifyOnImePopup(boolean enable){
		// IME popup events go to the same remote listener that setOnNotifyVideoRotate installs;
		// there is no separate setter.
		if(mOnVideoRotate!=null)
			mOnVideoRotate.onImePopup(this, enable);
	}

	/**
	 * One slot per listener type, all starting null; the setters below overwrite them.
	 */
	private OnControlListener mOnContrlListener = null;
	private OnPlayListener mOnPlayListener = null;
	private OnNotifyVideoSizeListener mOnNofiyVideoSizeListener = null;
	private OnNotifyRemoteListener mOnVideoRotate = null;
	public void setOnControlListener(OnControlListener listener){
		mOnContrlListener = listener;
	}
	public void setOnPlayListener(OnPlayListener listener){
		mOnPlayListener = listener;
	}
	public void setOnNotifyVideoSizeListener(OnNotifyVideoSizeListener listener){
		mOnNofiyVideoSizeListener = listener;
	}
	public void setOnNotifyVideoRotate(OnNotifyRemoteListener listener){
		mOnVideoRotate = listener;
	}
	
	/**
	 * Mouse, key and touch input methods are left to the subclass and return its status code.
	 */
	abstract public int mouseKey(boolean move, int code, float x, float y, float u, float v);
	abstract public int mouseMotion(float x, float y, float u, float v);
	abstract public int mouseMotionEx(int x, int y);
	abstract public int keyEvent(boolean down, int code, int mod, int up, int sym);
	abstract public int keydown(int qnkey);
	abstract public int keyup(int qnkey);
	abstract public int pointsEvent(int deviceId, int eventType, int[] pointIds, int[] buttonIds, float strength, float responsePressure);
}
