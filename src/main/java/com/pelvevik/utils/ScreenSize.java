/*
 * At construction, takes the real screen size with level 25 when an AVC decoder is reported;
 * otherwise it takes ImageLoaderInit's fallback size and video level.
 */
package com.pelvevik.utils;

public class ScreenSize {
	int width = 0;
	int height = 0;
	int level = 0;
	public ScreenSize(){
		if(ImageLoaderInit.isVideoDecoderSupported()){
			width = ImageLoaderInit.getScreenWidth();
			height = ImageLoaderInit.getScreenHeight();
			level = 25;
		}else {
			width = ImageLoaderInit.getFallbackWidth();
			height = ImageLoaderInit.getFallbackHeight();
			level = ImageLoaderInit.getVideoLevel();
		}
	}
}
