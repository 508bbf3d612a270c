package com.pelvevik.media.player.vr;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

public class LGVRUtil {

	/**
	 * Width and height of the display in pixels.
	 */
	public static Pair<Integer, Integer> getResolution(Context context) {
		// Taken from the context's resources, so width and height are those of the orientation in
		// force when it is called.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
	}
}
