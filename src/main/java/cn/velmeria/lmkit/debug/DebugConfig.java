/*
 * Holds two process-wide debug flags in static fields: one set only through init, the other
 * switched by enableFloatVideo and disableFloatVideo. Both read false until set.
 */
package cn.velmeria.lmkit.debug;

/**
 * 调试配置
 *
 *
 */
public class DebugConfig {

    private static boolean sIsEnabled;

    private static boolean sIsEnableFloatVideo;

    public static void init(boolean isSupportFloatDebugConsole) {
        sIsEnabled = isSupportFloatDebugConsole;
    }

    public static boolean isEnabled() {
        return sIsEnabled;

    }

    public static void enableFloatVideo() {
        sIsEnableFloatVideo = true;
    }

    public static void disableFloatVideo() {
        sIsEnableFloatVideo = false;
    }

    public static boolean isEnableFloatVideo() {
        return sIsEnableFloatVideo;
    }

}
