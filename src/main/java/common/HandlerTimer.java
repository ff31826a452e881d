/*
 * Runs timer callbacks on the main thread through a Handler bound to the main Looper. A start
 * method records the period, total duration and deadline, then schedules the first message. For
 * each message the Handler callback adds the real uptime since the previous tick to elapsed. Once
 * elapsed reaches total it reports and stops; otherwise it schedules the next tick no later than
 * the deadline. Each instance can be started only once, and cancel makes the callback ignore every
 * later message.
 */
package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import cn.velmeria.lmkit.debug.AppLogger;

@Deprecated
public class HandlerTimer {
    private Handler handler;
    private boolean started = false;
    private boolean cancelled = false;
    private HandlerTimer.TimeListener listener;
    private long period;
    private boolean repeating;
    private long lastTick;
    private long total;
    private long deadline;
    private long elapsed;

    public HandlerTimer() {
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (cancelled) {
                    return true;
                }

                if (listener == null) {
                    return true;
                }

                // Accumulate elapsed time and finish once the total is reached
                long realTime = SystemClock.uptimeMillis();
                // Uses the actual uptime rather than the period, so a late message advances
                // elapsed by the real delay and getRemaining can drop below zero.
                elapsed += realTime - lastTick;
                if (elapsed >= total) {
                    HandlerTimer.this.listener.onTime(elapsed);
                    return true;
                }

                // Send tick message
                HandlerTimer.this.handler.sendEmptyMessageAtTime(HandlerTimer.this.getMessageId(),
                        Math.min(deadline, realTime + period));
                lastTick = realTime;

                // Check repeating flag
                if (!repeating) {
                    // Trace for start(l, 1000, 3): onTime(0) is posted at once and count drops to
                    // 2, so total is 2000. At 1000, elapsed is 1000, the next tick is set for the
                    // 2000 deadline and onTime(1000) fires. At 2000, elapsed reaches total and
                    // onTime(2000) ends it.
                    HandlerTimer.this.listener.onTime(HandlerTimer.this.elapsed);
                }

                return true;
            }
        });
    }

    private int getMessageId() {
        return this.hashCode() + 1;
    }

    public synchronized void start(HandlerTimer.TimeListener listener, long period) {
        ensureNotStarted();

        if (period <= 0) {
            throw new IllegalArgumentException("delay must be larger than 0");
        }

        long realTime = SystemClock.uptimeMillis();
        this.period = period;
        // In this form total equals period, so the first message already brings elapsed up to
        // total and onTime fires once, about period ms after start.
        this.handler.sendEmptyMessageAtTime(1, this.period + realTime);
        this.lastTick = realTime;
        this.total = period;
        this.deadline = realTime + this.total;
        this.repeating = true;
        this.listener = listener;
        this.started = true;
    }

    public synchronized void start(HandlerTimer.TimeListener listener, long period, int count) {
        start(listener, 0, period, count);
    }

    public synchronized void start(final HandlerTimer.TimeListener listener, long delay, long period, int count) {
        ensureNotStarted();

        if (count <= 0) {
            throw new IllegalArgumentException("count must be larger than 0");
        }

        if (period <= 0) {
            throw new IllegalArgumentException("period must be larger than 0");
        }

        long realTime = SystemClock.uptimeMillis();
        // With no delay the first callback is posted immediately with 0 and counts against count;
        // the Runnable uses the listener argument, so cancel does not stop it.
        if (delay == 0) {
            --count;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTime(0);
                }
            });
        }

        this.period = period;
        this.handler.sendEmptyMessageAtTime(1, realTime + (delay == 0 ? period : delay));
        this.lastTick = realTime;
        this.total = delay + (this.period * count);
        this.deadline = realTime + this.total;
        this.repeating = false;
        this.listener = listener;
        this.started = true;
    }

    public synchronized void cancel() {
        // started stays true, so this instance cannot be started again; create a new timer
        // instead.
        this.cancelled = true;
        this.listener = null;
        this.handler.removeMessages(1);
    }

    public long getRemaining() {
        AppLogger.d("HandlerTimer", "total: " + total + " elapsed: " + elapsed);
        return total - elapsed;
    }

    private void ensureNotStarted() {
        if (this.started) {
            throw new IllegalStateException("Timer started, start another new Timer");
        }
    }

    public interface TimeListener {
        void onTime(long elapsed);
    }
}
