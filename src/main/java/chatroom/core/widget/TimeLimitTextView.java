/*
 * Counts down a speaking limit once per second from a start timestamp and shows the remainder
 * through a formatted string. A java.util.Timer ticks off the UI thread, decrements the remainder
 * and posts the text update to the view's handler. Starting again cancels the previous timer. The
 * countdown stops by itself at zero, or when stopCountdown is called.
 */
package chatroom.core.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.jiubanapp.android.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 麦序计时Textview
 */

public class TimeLimitTextView extends AppCompatTextView {
    private Timer mTimer;
    /**
     * Default limit of 180, replaced by startCountdownWithLimit.
     */
    private int limit = 180;
    private int remainder;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            setText(formatTime(remainder));
        }
    };

    public TimeLimitTextView(Context context) {
        super(context);
    }

    public TimeLimitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String formatTime(int interval) {
        return getContext().getString(R.string.chat_room_set_time_limit_unit, interval);
    }

    public void startCountdownWithLimit(long duration, int limit) {
        this.limit = limit;
        startCountdownFrom(duration);
    }

    public void startCountdownFrom(long from) {
        long now = System.currentTimeMillis();
        // A non-positive start is treated as counting from now.
        if (from <= 0) {
            from = now;
        }
        // Whole seconds already elapsed. For example, a start 2.5 s ago gives 2, so with a limit
        // of 180 the remainder is 178.
        int interval = (int) ((now - from) / 1000F);
        remainder = limit - interval;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setText(formatTime(remainder));
        mTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Once stopCountdown has cleared the timer field, a run that was still pending no
                // longer decrements the remainder.
                if (mTimer != null) {
                    remainder--;
                    Handler handler = getHandler();
                    // With no handler, the remainder still drops but the text is not updated.
                    if (handler != null) {
                        handler.post(updateRunnable);
                    }
                }
                if (remainder <= 0) {
                    stopCountdown();
                }
            }
        };
        // The first tick lands on the next whole second after from (3 s after it in the example
        // above), then one follows every second.
        mTimer.schedule(task, new Date(from + (interval + 1) * 1000), 1000);
    }

    public void stopCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
