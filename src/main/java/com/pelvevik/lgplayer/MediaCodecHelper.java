package com.pelvevik.lgplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class MediaCodecHelper {

	/**
	 * The first decoder on the platform's codec list that takes the given mime type, or null when
	 * there is none.
	 */
	public static MediaCodecInfo findFirstDecoder(String mime) {
		// Searches in the platform list's order and takes the first decoder.
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				// The mime type is compared without regard to case.
				if (type.equalsIgnoreCase(mime)) {
					return info;
				}
			}
		}
		return null;
	}
}
