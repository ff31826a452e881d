/*
 * Times one interval with SystemClock.elapsedRealtime, which wall-clock changes do not move, and
 * reports the result to the Watchable given at construction.
 */
package cn.velmeria.common.support.perf.fx;

import android.os.SystemClock;

/**
 * 一次计时: 创建时开始, end 或 fail 时把耗时交给被计时的计数器.
 */
public class Stopwatch {

    /**
     * 接收计时结果.
     */
    public interface Watchable {
        void end(long cost);

        void fail(long cost, String error);

        void fail(long cost, Throwable error);
    }

    private final Watchable watchable;
    /**
     * Captured when the object is built, so end and fail report the time since creation; calling
     * them more than once reports again each time.
     */
    private final long start = SystemClock.elapsedRealtime();

    public Stopwatch(Watchable watchable) {
        this.watchable = watchable;
    }

    private long cost() {
        return SystemClock.elapsedRealtime() - start;
    }

    public void end() {
        watchable.end(cost());
    }

    public void fail(String error) {
        watchable.fail(cost(), error);
    }

    public void fail(Throwable error) {
        watchable.fail(cost(), error);
    }
}
