/*
 * Reads the status bar height in pixels from the platform's own dimension resource, and returns 0
 * when that resource id is not found.
 */
package cn.velmeria.lmkit.utils;

import android.content.res.Resources;

/**
 * 系统栏尺寸.
 */
public class BarUtils {

    /**
     * @return 状态栏高度 (像素)
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
