package com.pelvevik.media.player;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;

/**
 * A media player as LGVRPlayer drives it. Times are in milliseconds, except the position and
 * duration handed to OnCompletionListener, which are in seconds.
 */
public interface IMediaPlayer {

	void setDataSource(String path) throws IOException;

	void setSurface(Surface surface);

	void setScreenOnWhilePlaying(boolean screenOn);

	/**
	 * Preparation ends in OnPreparedListener. AndroidMediaPlayer ignores the context.
	 */
	void prepareAsync(Context context) throws IllegalStateException;

	void start();

	void pause();

	/** Holds playback where it is, to be picked up again by start(). */
	void suspend();

	void stop();

	/**
	 * Milliseconds.
	 */
	void seekTo(long msec);

	void reset();

	void release();

	boolean isPlaying();

	long getCurrentPosition();

	long getDuration();

	int getVideoWidth();

	int getVideoHeight();

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	void setOnInfoListener(OnInfoListener listener);

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnVideoSizeChangedListener {
		/**
		 * AndroidMediaPlayer always passes 1 and 1 for sarNum and sarDen.
		 */
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}

	interface OnCompletionListener {
		/** pos and dur in seconds. */
		void onCompletion(IMediaPlayer mp, int pos, int dur);
	}

	interface OnErrorListener {
		/**
		 * The result is handed back to the underlying player.
		 */
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnBufferingUpdateListener {
		/**
		 * Percent runs from 0 to 100, as the platform reports it.
		 */
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}
}
