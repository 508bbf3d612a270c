/*
 * Wraps a native media library in static calls. loadMediaFile returns a long handle that every
 * other call here takes, and releaseMedia frees it. Frames come back as ARGB_8888 bitmaps, and
 * GIFs are written to a caller-given file path.
 */
package com.pelvevik.imgutil;

import android.graphics.Bitmap;

import java.io.File;

public class ImageUtil {
    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("imgutil");
    }
    private static native long nativeLoadMediaUrl(String url);
    private static native void nativeRelease(long handle);
    private static native long nativeGetMediaTotalTime(long handle);
    private static native  Object nativeGetImage(Object bmpConfig, long handle, long time);
    private static native void nativeGetGIF(String path, long handle, int duration, long time);
    private static native long nativeSetImageSize(long handle, int width, int height);

    public static long loadMediaFile(final String url) {
        return  nativeLoadMediaUrl(url);
    }
    public static void releaseMedia(long handle){
        nativeRelease(handle);
    }
    public static long getMediaDuration(long handle){
        return nativeGetMediaTotalTime(handle);
    }
    public static Bitmap loadBmp(long handle, long time){

        // The native side receives the config object and returns a plain Object, which is cast to
        // Bitmap here.
        return (Bitmap)nativeGetImage(Bitmap.Config.ARGB_8888,handle,time);
    }

    // duration gif图片总时间
    public static long loadGIF(long handle,String path, long time, int duration) {
        nativeGetGIF(path,handle,duration,time);
        File file=new File(path);
        if(file.exists())
        {
            return 1;
        }
        return 0;
    }
    public static void setImageSize(long handle, int width, int height){
        nativeSetImageSize(handle,width,height);
    }
}
