/*
 * Throttles events: check passes the first time, then passes again only after interval
 * milliseconds have gone by since the last pass.
 */
package cn.velmeria.lmkit.function;

import android.os.SystemClock;

/**
 * 最短间隔限制: 距上次通过不足 interval 毫秒时 check 不通过.
 */
public class Interval {

    private final long interval;
    private long lastPass;
    private boolean passed;

    public Interval(long interval) {
        this.interval = interval;
    }

    /**
     * @return 是否通过; 通过时重新开始计时
     */
    public synchronized boolean check() {
        long now = SystemClock.elapsedRealtime();
        // A rejected call does not restart the timer. With interval 1000: a pass at 0, a fail at
        // 600, and a pass at 1000.
        if (passed && now - lastPass < interval) {
            return false;
        }
        passed = true;
        lastPass = now;
        return true;
    }
}
