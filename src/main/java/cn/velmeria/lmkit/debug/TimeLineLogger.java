/*
 * Measures named timelines with SystemClock.elapsedRealtime. Each name maps to a two-slot array of
 * start time and last cut time. begin sets both slots, each cut logs the time since the previous
 * cut and moves slot 1, and end logs the time since begin and removes the entry. Timing always
 * runs, and sEnabled gates only the logging.
 */
package cn.velmeria.lmkit.debug;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 耗时日志: begin 开始一段计时, cut 记录阶段耗时, end 记录总耗时.
 */
public class TimeLineLogger {

    private static final String TAG = "TimeLine";
    private static final Map<String, long[]> sTimeLines = new HashMap<>();
    private static boolean sEnabled;

    public static void init(boolean enabled) {
        sEnabled = enabled;
    }

    public static synchronized void begin(String name) {
        long now = SystemClock.elapsedRealtime();
        // Calling begin again with a name already in use restarts that timeline. Example: begin at
        // 1000, cut at 1250 logs 250ms, cut at 1400 logs 150ms, and end at 1500 logs a total of
        // 500ms.
        sTimeLines.put(name, new long[]{now, now});
    }

    /**
     * 记录从上一阶段到现在的耗时.
     */
    public static synchronized void cut(String name, String stage) {
        long[] times = sTimeLines.get(name);
        // A cut on a name that was never begun, or has already ended, is ignored.
        if (times == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (sEnabled) {
            Log.d(TAG, name + " " + stage + ": " + (now - times[1]) + "ms");
        }
        times[1] = now;
    }

    public static synchronized void end(String name) {
        long[] times = sTimeLines.remove(name);
        if (times != null && sEnabled) {
            Log.d(TAG, name + " total: " + (SystemClock.elapsedRealtime() - times[0]) + "ms");
        }
    }
}
