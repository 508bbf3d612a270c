/*
 * Scales design-time pixel sizes to the current screen and converts between dp and px, using the
 * display metrics of the given Context. scaleWidth applies the width ratio alone, while fitSize
 * and fitSizeInPlace use the smaller of the width and height ratios. The View helpers read a
 * measured size, scale it through these methods and write it into the layout params. The class
 * also sets full-screen system UI flags and reads the status bar height.
 */
package com.pelvevik.device.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class ScreenUtils {
	/**缩放宽度效果,
	 * @param width 待缩放的宽度,
	 * @param refWidth 参考设计图 - 宽度
	 *
	 * @return 依参考图与屏幕宽度计算缩放后的宽度.
	 * */
	public static int scaleWidth(Context context,int width,int refWidth) {
		int swidth = getScreenSize(context)[0];
		// The ratio is screen width over design width, for example 1080 / 360 = 3.0, so a width of
		// 100 becomes 300. The compound multiply truncates the float result back to int.
		float zoomWidth =1.0f* swidth / refWidth;
		if (zoomWidth > 0)
			width *= zoomWidth;

		return width;
	}


	public static int[] fitSize(Context context,int width,int height,int refWidth,int refHeight){
		int[] screenSize = getScreenSize(context);
		int sWidth = screenSize[0];
		int sHeight = screenSize[1];
		float zoomWidth = 1.0f* sWidth/refWidth;

		float zoomHeight = 1.0f*sHeight/refHeight;

		// Taking the smaller ratio keeps the result within both screen dimensions. A 1080x1920
		// screen with a 360x480 design gives 3.0 and 4.0, so 100x50 becomes 300x150.
		float zoom = zoomWidth > zoomHeight ? zoomHeight : zoomWidth;

		if (zoom > 0){
			width *= zoom;
			height *= zoom;
		}

		return new int[]{width, height};
	}

	/**
	 * Scales the same way as fitSize, but writes the result back into size[0] and size[1] instead
	 * of making a new array.
	 */
	public static void fitSizeInPlace(Context context,int[] size,int refWidth,int refHeight) {
		int[] screenSize = getScreenSize(context);
		int sWidth = screenSize[0];
		int sHeight = screenSize[1];
		float zoomWidth = 1.0f* sWidth/refWidth;

		float zoomHeight = 1.0f*sHeight/refHeight;

		float zoom = zoomWidth > zoomHeight ? zoomHeight : zoomWidth;

		if (zoom > 0){
			size[0] *= zoom;
			size[1] *= zoom;
		}
	}

	/**
	 * 设置View的高度，等比例</BR>
	 * **/
	public static void setScaledHeight(Context context,View view, int refWidth) {
		if(view==null) return;

		// The view must already be measured and have layout params; before measurement this value
		// is 0, so the height is set to 0. The height is scaled by the width ratio only.
		int width = view.getMeasuredHeight();

		width = scaleWidth(context,width,refWidth);

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = width;
		view.setLayoutParams(layoutParams);
	}
	/**
	 * 设置View的大小，等比例</BR>
	 * @param refWidth 参考设计效果图宽
	 * @param refHeight 参考设计效果图高
	 * **/
	public static void setScaledSize(Context context,View view, int refWidth,int refHeight) {
		if(view==null) return;

		int[] size = new int[]{view.getMeasuredWidth(),view.getMeasuredHeight()};

		fitSizeInPlace(context, size ,refWidth, refHeight);

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = size[0];
		layoutParams.height = size[1];
		view.setLayoutParams(layoutParams);
	}

	public static int[] getScreenSize(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int sHeight = dm.heightPixels;
		int sWidth = dm.widthPixels;

		return new int[]{sWidth,sHeight};
	}

	/**
	 * Convert Dp to Pixel
	 */
	public static int dp2px(Context context,int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
	}

	/**
	 * Convert Pixel to Dp
	 */
	public static int px2dp(Context context,int value) {
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 300 px at density 3.0 gives 100 dp, rounded to the nearest integer.
		return Math.round(value / scale);
	}

	/***
	 * 设置全屏
	 */
	public static void setFullScreen(Activity activity,boolean fullScreen){
		if(activity == null) return;

		try {
			// With fullScreen true the status and navigation bars are also hidden in immersive mode;
			// false only lays content out behind the system bars and leaves them shown.
			if(!fullScreen){
				activity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );
			}else{
				activity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform defines no status_bar_height dimension.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
