/*
 * Runs a Runnable from checkPeriod at most once per periodMs. The caller decides when checks
 * happen; the task is never scheduled on its own.
 */
package cn.velmeria.lmkit.function;

import android.os.SystemClock;

/**
 * 按周期执行的任务: checkPeriod 时若距上次执行已满一个周期则执行.
 */
public class PeriodTask {

    private final Runnable task;
    private final long periodMs;
    private long lastRun;
    private boolean hasRun;

    /**
     * @param periodMs 周期 (毫秒), 0 表示每次检查都执行
     */
    public PeriodTask(Runnable task, long periodMs) {
        this.task = task;
        this.periodMs = periodMs;
    }

    public void checkPeriod() {
        long now = SystemClock.elapsedRealtime();
        // periodMs of 0 can never satisfy now - lastRun < 0, so the task runs on every check. With
        // periodMs 500: runs at 0, skips at 300, runs at 500.
        if (hasRun && now - lastRun < periodMs) {
            return;
        }
        hasRun = true;
        // The time is recorded before task.run, so a task that throws still starts a new period.
        // This method is not synchronized.
        lastRun = now;
        task.run();
    }
}
