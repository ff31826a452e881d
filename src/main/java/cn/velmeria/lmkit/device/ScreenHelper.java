/*
 * Reads screen size from the display metrics and toggles fullscreen on an Activity window. It also
 * handles two kinds of brightness: the system setting, read or written through Settings.System,
 * and a brightness that applies only to the current window.
 */
package cn.velmeria.lmkit.device;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕尺寸, 全屏与亮度.
 */
public class ScreenHelper {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isAutoBrightness(Activity activity) {
        try {
            // If the mode setting is missing, SettingNotFoundException is caught and the method
            // reports manual mode.
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * @return 系统亮度 0-255
     */
    public static int getCurrentBrightness(Activity activity) {
        // The system value is on a 0-255 scale, and 0 is returned when the setting is missing.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /**
     * 设置当前窗口亮度.
     *
     * @param brightness 0-255
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Clamps to 0-255 and scales to the window's 0-1 range: 128 gives about 0.502, 300 gives
        // 1.0 and -5 gives 0. Only this window changes, and the system setting is left as it was.
        lp.screenBrightness = Math.max(0f, Math.min(brightness, 255f)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * mode is expected to be Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL or
     * SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
     */
    public static void setBrightnessMode(Activity activity, int mode) {
        try {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (RuntimeException ignored) {
            // 没有修改系统设置的权限
        }
    }
}
