/*
 * Package-private helper that sends messages to AppLogger.d under one fixed tag.
 */
package ornament.manager;

import cn.velmeria.lmkit.debug.AppLogger;

/**
 * Debug log of the ornament effects, under one tag.
 */
class OrnamentLog {
    private static final String TAG = "ornament";

    static void log(String message) {
        AppLogger.d(TAG, message);
    }
}
