/*
 * Times transactions with atomic tallies. begin counts a start and returns a Stopwatch bound to
 * this counter. The Watchable callbacks end and fail later add one success or failure plus the
 * elapsed cost. getValues reads the tallies together, and reset clears them.
 */
package cn.velmeria.common.support.perf.spi;

import cn.velmeria.common.support.perf.fx.CounterEntity;
import cn.velmeria.common.support.perf.fx.SmartCounter;
import cn.velmeria.common.support.perf.fx.Stopwatch;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 事务计数器实现。
 */
public class TransactionCounter extends CounterEntity implements SmartCounter, Stopwatch.Watchable {

    private AtomicLong fired = new AtomicLong();
    private AtomicLong successed = new AtomicLong();
    private AtomicLong failed = new AtomicLong();
    private AtomicLong totalCost = new AtomicLong();
    private String lastError = null;

    @Override
    public void reset() {
        this.fired.set(0);
        this.successed.set(0);
        this.failed.set(0);
        this.totalCost.set(0);
        this.lastError = null;
    }

    @Override
    public Stopwatch begin() {
        // The start is counted before any outcome is known, so fired minus successed minus failed
        // gives the starts not yet ended or failed; with 10, 6 and 3 that is 1.
        this.fired.incrementAndGet();
        return new Stopwatch(this);
    }

    @Override
    public void end(long cost) {
        this.successed.incrementAndGet();
        this.totalCost.addAndGet(cost);
    }

    @Override
    public void fail(long cost, String error) {
        this.failed.incrementAndGet();
        this.totalCost.addAndGet(cost);
        // A null error still counts as a failure but keeps the previous message.
        if (error != null)
            this.lastError = error;
    }

    @Override
    public void fail(long cost, Throwable error) {
        this.failed.incrementAndGet();
        this.totalCost.addAndGet(cost);
        // lastError takes getMessage(), which can itself be null.
        if (error != null)
            this.lastError = error.getMessage();
    }

    /** 获取发生的最后一次异常描述。 */
    public String getLastError() {
        return this.lastError;
    }

    @Override
    public long[] getValues() {
        // Order is fired, successed, failed, totalCost; totalCost / (successed + failed) gives the
        // mean cost per finished transaction.
        return new long[] { fired.get(), successed.get(), failed.get(), totalCost.get() };
    }
}
