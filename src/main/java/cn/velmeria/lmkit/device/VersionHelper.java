/*
 * API-level checks, each true on the named release and every later one.
 */
package cn.velmeria.lmkit.device;

import android.os.Build;

/**
 * 系统版本判断.
 */
public class VersionHelper {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
