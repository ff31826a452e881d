/*
 * Counts hits and misses as two separate atomic tallies, so a hit ratio can be derived from
 * getValues. Each update is lock-free and touches only one tally.
 */
package cn.velmeria.common.support.perf.spi;

import cn.velmeria.common.support.perf.fx.CounterEntity;
import cn.velmeria.common.support.perf.fx.SmartCounter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 比率类型计数器。
 */
public class RatioCounter extends CounterEntity implements SmartCounter {
    private AtomicLong missed = new AtomicLong();
    private AtomicLong hitted = new AtomicLong();


    @Override
    public void reset() {
        missed.set(0);
        hitted.set(0);
    }

    @Override
    public void increase() {
        // Plain increments count as hits; only increaseRatio(false) records a miss.
        hitted.incrementAndGet();
    }

    @Override
    public void increaseBy(long delta) {
        hitted.addAndGet(delta);
    }

    @Override
    public void increaseRatio(boolean isHit) {
        if (isHit)
            hitted.incrementAndGet();
        else
            missed.incrementAndGet();
    }

    @Override
    public long[] getValues() {
        // Values come out as hits, then misses: 3 hits and 1 miss give {3, 1}, a ratio of 3 / (3 +
        // 1) = 0.75.
        return new long[] { hitted.get(), missed.get() };
    }
}
