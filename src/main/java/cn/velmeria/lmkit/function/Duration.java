/*
 * A countdown fixed at construction: the end time is stored in elapsedRealtime milliseconds, and
 * getDuration reports what remains in the unit given at creation.
 */
package cn.velmeria.lmkit.function;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * 从创建时开始倒计的一段时长.
 */
public class Duration {

    private final long endMillis;
    private final TimeUnit unit;

    public Duration(long duration, TimeUnit unit) {
        this.unit = unit;
        this.endMillis = SystemClock.elapsedRealtime() + unit.toMillis(duration);
    }

    /**
     * @return 剩余时长 (创建时的单位), 已过时为负
     */
    public long getDuration() {
        // TimeUnit.convert truncates toward zero. With SECONDS, 1999 ms left gives 1, and being
        // 500 ms past the end still gives 0.
        return unit.convert(endMillis - SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
    }
}
