/*
 * Static getters and setters for app settings, each pairing a fixed preference key with a default
 * returned while nothing is stored. Most go through the PreferenceUtils int and boolean helpers,
 * which take only a key. The decode switch and soft-input switch instead read the named file
 * settingsFileName through the generic get, and have no setters in this class. The class holds no
 * state beyond these constant keys and defaults.
 */
package app.settings;

import android.content.Context;

import com.pelvevik.device.sdk.tools.PreferenceUtils;

/**
 * 应用的设置存储
 */

public final class AppSettings {
    /** 设备模式 */
    private static final String deviceModeKey = "device_mode_setting_key";
    /**
     * getDeviceMode returns 1 until setDeviceMode stores a value.
     */
    private static final int deviceModeDefault = 1;
    public static int getDeviceMode(Context context){
        return PreferenceUtils.getInt2(context,deviceModeKey,deviceModeDefault);
    }
    public static void setDeviceMode(Context context,int mode){
        PreferenceUtils.putInt2(context, deviceModeKey, mode);
    }

    /** 视频质量 */
    private static final String videoQualityKey = "video_quality_setting_key";
    /**
     * getVideoQuality returns -1 until setVideoQuality has saved a quality.
     */
    private static final int videoQualityDefault = -1;
    public static int getVideoQuality(Context context){
        return PreferenceUtils.getInt2(context,videoQualityKey,videoQualityDefault);
    }
    public static void setVideoQuality(Context context,int value){
        PreferenceUtils.putInt2(context, videoQualityKey, value);
    }

    /** 解码开关 */
    private static final String decodeSwitchKey = "setting_decode_switch";
    public static boolean getDecodeSwitch(Context context){
        // The generic get returns an Object, which is cast to boolean. The default is true when
        // the key is absent from settingsFileName.
        return (boolean) PreferenceUtils.get(context, settingsFileName, decodeSwitchKey, true);
    }

    /** 是否需要显示帮助 */
    private static final String showHelpKey = "neew_show_help";
    public static boolean getShowHelp(Context context){
        return PreferenceUtils.getBoolean2(context,showHelpKey,true);
    }
    public static void setShowHelp(Context context,boolean show){
        // Any exception from the write is printed and swallowed, so callers are not told when a
        // save fails.
        try {
            PreferenceUtils.putBoolean2(context, showHelpKey, show);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 是否需要显示试玩界面 */
    private static final String tryPlayFragmentKey = "show_try_play_fragment";
    public static boolean getShowTryPlayFragment(Context context){
        return PreferenceUtils.getBoolean2(context,tryPlayFragmentKey,false);
    }
    public static void setShowTryPlayFragment(Context context,boolean show){
        PreferenceUtils.putBoolean2(context, tryPlayFragmentKey, show);
    }

    /** 设备列表排序方式 */
    private static final String deviceSortModeKey = "device_sort_mode";
    public static int getDeviceSortMode(Context context){
        // The sort mode defaults to 0 when it has never been set.
        return PreferenceUtils.getInt2(context,deviceSortModeKey, 0);
    }
    public static void setDeviceSortMode(Context context,int mode){
        PreferenceUtils.putInt2(context, deviceSortModeKey,mode);
    }

    /** 是否需要显示首次运行引导 */
    private static final String firstRunGuideKey = "first_run_show_guide";
    public static boolean getFirstRunShowGuide(Context context){
        return PreferenceUtils.getBoolean2(context,firstRunGuideKey,true);
    }
    public static void setFirstRunShowGuide(Context context,boolean show){
        PreferenceUtils.putBoolean2(context, firstRunGuideKey, show);
    }

    /******************** 设置保存文件 ***********************/
    private static final String settingsFileName = "setting_save_file";
	/** 是否显示触摸键盘 */
    private static final String softinputSwitchKey = "setting_softinput_switch";
    public static boolean getSoftinputSwitch(Context context){
	    // Reads the same file as getDecodeSwitch, but returns false when the key is unset.
	    return (boolean) PreferenceUtils.get(context, settingsFileName, softinputSwitchKey, false);
    }
}
