package com.pelvevik.media.player;

import java.util.HashMap;
import java.util.Map;

/**
 * The ffmpeg player. Its native engine is not part of these sources, so playback is handed on to
 * the platform player; the options are kept for the engine, which alone reads them.
 */
public class IjkMediaPlayer extends AndroidMediaPlayer {
	/**
	 * Read and written only inside the synchronized loadLibrary.
	 */
	private static boolean libraryLoaded = false;

	private final Map<String, Object> options = new HashMap<String, Object>();

	/**
	 * Loads the native libraries that LGPlayer, RtcLib and LGVRPlayer bind to, once per process.
	 */
	public static synchronized void loadLibrary() {
		if (!libraryLoaded) {
			// If a load throws, libraryLoaded stays false, so the next call tries both libraries
			// again.
			System.loadLibrary("ffmpeg");
			System.loadLibrary("lgplayer");
			libraryLoaded = true;
		}
	}

	/**
	 * category: 4 player, 1 format, 2 codec.
	 */
	public void setOption(int category, String name, long value) {
		// Keyed as "category:name". For example, setOption(4, "x", 1) is stored under "4:x". The
		// same name in another category is a separate entry, and a later set replaces an earlier
		// one.
		options.put(category + ":" + name, value);
	}

	public void setOption(int category, String name, String value) {
		// Shares the map with the long overload, so the last value set for a key wins whatever its
		// type.
		options.put(category + ":" + name, value);
	}
}
