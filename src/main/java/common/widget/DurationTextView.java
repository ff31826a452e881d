/*
 * Wraps TimerText's own calls in two fixed sequences: resetDuration sets order 0 and then resets,
 * while startCountdown stops the timer, sets order 0 and starts it again.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The length of a voice message, counting down its remaining seconds while it plays.
 */
public class DurationTextView extends TimerText {

    public DurationTextView(Context context) {
        super(context);
    }

    public DurationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops any countdown and shows the whole length again.
     */
    public void resetDuration() {
        setOrder(0);
        reset();
    }

    /**
     * Counts down from the current value; a running countdown is replaced, not doubled.
     */
    public void startCountdown() {
        stopTimer();
        setOrder(0);
        startTimer();
    }
}
