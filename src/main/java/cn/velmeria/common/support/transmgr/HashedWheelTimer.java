/*
 * Holds pending Timeout objects in a fixed array of lists, one per tick slot, placed by deadline.
 * loopSingle walks the slots passed since its last run, removes timeouts whose deadline has
 * arrived, and calls their listeners after releasing the lock. loop repeats this on the calling
 * thread until interrupted.
 */
package cn.velmeria.common.support.transmgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 时间轮定时器: 超时任务按截止时间落入 ticksPerWheel 个格子之一, 每个 tick 检查当前格子,
 * 到期的任务回调 {@link Timeout.TimeoutListener#onTimeout(int)}.
 */
public class HashedWheelTimer {

    private final List<Timeout>[] wheel;
    private final long tickDurationMs;
    private final long delayMs;
    private long lastTick = -1;

    /**
     * @param ticksPerWheel  格子数
     * @param tickDurationMs 每格的时长
     * @param delayMs        循环线程两次检查之间最长的等待
     */
    @SuppressWarnings("unchecked")
    public HashedWheelTimer(int ticksPerWheel, long tickDurationMs, long delayMs) {
        wheel = new List[Math.max(ticksPerWheel, 1)];
        for (int i = 0; i < wheel.length; i++) {
            wheel[i] = new ArrayList<>();
        }
        this.tickDurationMs = Math.max(tickDurationMs, 1);
        this.delayMs = delayMs;
    }

    public void newTimeOut(Timeout timeout) {
        // The slot is the deadline's tick number modulo the wheel size. With 8 slots of 100 ms, a
        // deadline of 1250 gives tick 12 and slot 4; later deadlines that share the slot stay
        // until their own time comes.
        int idx = (int) ((timeout.getDeadline() / tickDurationMs) % wheel.length);
        synchronized (wheel) {
            wheel[idx].add(timeout);
        }
    }

    /**
     * 检查自上次以来经过的格子, 回调其中到期的任务.
     *
     * @param startTs 时间轮的起始时间, 早于它的时间不计
     */
    public void loopSingle(long startTs) {
        long now = System.currentTimeMillis();
        long tick = Math.max(now, startTs) / tickDurationMs;
        // The first run, or a gap of a full wheel or more, scans every slot. Otherwise the scan
        // starts again at the last tick, so timeouts added to that slot after the previous scan
        // are not missed.
        long from = lastTick < 0 || tick - lastTick >= wheel.length ? tick - wheel.length + 1 : lastTick;
        List<Timeout> expired = new ArrayList<>();
        synchronized (wheel) {
            for (long t = from; t <= tick; t++) {
                Iterator<Timeout> iterator = wheel[(int) (t % wheel.length)].iterator();
                while (iterator.hasNext()) {
                    Timeout timeout = iterator.next();
                    if (timeout.getDeadline() <= now) {
                        iterator.remove();
                        expired.add(timeout);
                    }
                }
            }
            lastTick = tick;
        }
        // Listeners run outside the lock, so threads adding timeouts are not held up while
        // callbacks execute.
        for (Timeout timeout : expired) {
            if (timeout.getCallback() != null) {
                timeout.getCallback().onTimeout(timeout.getId());
            }
        }
    }

    /**
     * 在当前线程中一直循环, 每个 tick 检查一次.
     */
    public void loop(long startTs) {
        // A positive delayMs only shortens the sleep below one tick; it never lengthens it.
        long sleep = delayMs > 0 ? Math.min(tickDurationMs, delayMs) : tickDurationMs;
        while (!Thread.currentThread().isInterrupted()) {
            loopSingle(startTs);
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
