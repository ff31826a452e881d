/*
 * Common interface of the performance counters; each counter supports only some of these
 * operations, and CounterEntity makes the rest throw.
 */
package cn.velmeria.common.support.perf.fx;

/**
 * 性能计数器. 各类计数器只支持其中一部分操作.
 */
public interface SmartCounter {

    void reset();

    void increase();

    void increaseBy(long delta);

    /**
     * @param isHit 命中或未命中
     */
    void increaseRatio(boolean isHit);

    /**
     * 开始一次计时.
     */
    Stopwatch begin();

    long[] getValues();
}
