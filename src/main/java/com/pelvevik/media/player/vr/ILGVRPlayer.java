/*
 * Defines the abstract contract for a VR player view, a SurfaceView that callers start with a
 * VRArg, then pause, resume or stop. Callers also feed it head rotation and a decode type, and ask
 * it for the Surface it renders from.
 */
package com.pelvevik.media.player.vr;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

public abstract class ILGVRPlayer extends SurfaceView {
	public ILGVRPlayer(Context context) {
		super(context);
	}

	public abstract void pause();

	public abstract void resume();

	public abstract void start(VRArg arg);

	public abstract void stop();

	public abstract void setUserAgent(String userAgent);

	public abstract void setHmdRotate(float pitch, float yaw, float angle);
	
	public abstract Surface getSurface();

	public static class VRArg {
		protected String	_hot_url;
		protected String	_url;
		/**
		 * The mode stays DEEP_PLAY until a setter runs.
		 */
		protected VRPlay	_mode	= VRPlay.DEEP_PLAY;

		public void setDeepVrArg(String url) {
			_mode = VRPlay.DEEP_PLAY;
			_url = url;
		}

		/**
		 * Scans from the end for the last dot and swaps everything after it for ".mp4" in _url, so
		 * "a/b.m3u8" gives "a/b.mp4". With no dot, _url keeps its earlier value, while _hot_url
		 * always takes the full input.
		 */
		public void setHotVrArg(String url) {
			for (int n = url.length() - 1; n >= 0; n--) {
				char c = url.charAt(n);
				if (c == '.') {
					_url = url.substring(0, n);
					_url += ".mp4";
					break;
				}
			}
			_hot_url = url;
			_mode = VRPlay.HOT_PLAY;
		}
	}

	public static enum VRPlay {
		/**
		 * getValue gives 0, 1 and 2 in declaration order.
		 */
		DEEP_PLAY(0), HOT_PLAY(1), IMAGE_PLAY(2);

		private int	value;

		private VRPlay(int val) {
			value = val;
		}

		public int getValue() {
			return value;
		}
	}

	public static enum VideoDecodeType {
		Decode_HardWare,
		Decode_SoftWare,
		Decode_Android
	}

	public abstract void setCodecType(VideoDecodeType type);
}
