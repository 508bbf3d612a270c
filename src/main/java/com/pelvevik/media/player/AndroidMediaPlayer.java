/*
 * Adapts the platform MediaPlayer to IMediaPlayer by passing each call to one private instance.
 * Each listener setter wraps the given listener in a platform listener, so callbacks report this
 * wrapper as the source rather than the platform player. The wrapper also converts arguments where
 * the two interfaces differ: a size change gains a 1:1 sample aspect ratio, and completion times
 * go from milliseconds to seconds. Setting a listener replaces the one set before, since the
 * platform holds one listener of each kind.
 */
package com.pelvevik.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * IMediaPlayer on the platform's MediaPlayer.
 */
public class AndroidMediaPlayer implements IMediaPlayer {
	/**
	 * Made together with the wrapper and never replaced, so after release() this object cannot
	 * play again.
	 */
	private final MediaPlayer mediaPlayer = new MediaPlayer();

	@Override
	public void setDataSource(String path) throws IOException {
		mediaPlayer.setDataSource(path);
	}

	@Override
	public void setSurface(Surface surface) {
		mediaPlayer.setSurface(surface);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	/**
	 * The context is not used here. The platform player prepares on its own and reports the end
	 * through the listener given to setOnPreparedListener.
	 */
	@Override
	public void prepareAsync(Context context) throws IllegalStateException {
		mediaPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mediaPlayer.start();
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	/**
	 * The platform player has no separate suspend, so this is a plain pause, and start() resumes
	 * from the same position.
	 */
	@Override
	public void suspend() {
		mediaPlayer.pause();
	}

	@Override
	public void stop() {
		mediaPlayer.stop();
	}

	/**
	 * The platform call takes int milliseconds, so msec is narrowed; positions up to
	 * Integer.MAX_VALUE ms (about 24.8 days) pass unchanged.
	 */
	@Override
	public void seekTo(long msec) {
		mediaPlayer.seekTo((int) msec);
	}

	@Override
	public void reset() {
		mediaPlayer.reset();
	}

	@Override
	public void release() {
		mediaPlayer.release();
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public long getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(AndroidMediaPlayer.this);
			}
		});
	}

	/**
	 * The platform callback gives no sample aspect ratio, so 1/1 (square pixels) is reported.
	 */
	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height, 1, 1);
			}
		});
	}

	/**
	 * The platform player completes at its end, or early when its stream breaks off; the position
	 * it stopped at goes out in seconds.
	 */
	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Integer division truncates: stopping at 95,900 ms of 120,000 ms reports pos 95
				// and dur 120. A duration of -1, which the platform gives when it has none,
				// becomes 0.
				listener.onCompletion(AndroidMediaPlayer.this, mp.getCurrentPosition() / 1000,
						mp.getDuration() / 1000);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The boolean goes back to the platform player; false means the error was not
				// handled, and the platform then calls the completion listener.
				return listener.onError(AndroidMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
			}
		});
	}

	@Override
	public void setOnInfoListener(final OnInfoListener listener) {
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return listener.onInfo(AndroidMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				listener.onSeekComplete(AndroidMediaPlayer.this);
			}
		});
	}
}
