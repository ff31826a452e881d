/*
 * Shows a whole-second countdown toward an end time on the elapsed-realtime clock: setCountdown
 * sets the end, then the tick Runnable repaints the text and reposts itself until nothing is left.
 */
package common.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the seconds left of a countdown, once a second, down to 0.
 */
public class CountdownTextView extends TextView {
    private long endTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remain = getRemain();
            // Rounds up, so 1500 ms left shows 2 and 1 ms shows 1; only a spent countdown shows 0.
            setText(String.valueOf((remain + 999) / 1000));
            if (remain > 0) {
                // Waits at most the time left, so the last wait ends at the end time rather than
                // up to a second after it.
                postDelayed(this, Math.min(1000, remain));
            }
        }
    };

    public CountdownTextView(Context context) {
        super(context);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts counting down from seconds.
     */
    public void setCountdown(int seconds) {
        // Drops a pending tick first so a restart doesn't leave two chains each reposting
        // themselves.
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + seconds * 1000L;
        // Runs once now so the starting number shows at once; seconds of 0 or less show 0 and post
        // nothing.
        tick.run();
    }

    /**
     * Milliseconds left, 0 once the countdown has ended.
     */
    public long getRemain() {
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    public void stop() {
        removeCallbacks(tick);
        // With endTime 0, getRemain returns 0; the text keeps the last number it showed.
        endTime = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops further ticks; endTime is kept, so getRemain still counts down, but the text isn't
        // restarted on reattach.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
