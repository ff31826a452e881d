/*
 * A vertical countdown, a title above a number, built in code rather than inflated. setCountdown
 * stores the seconds and shows both labels. start then runs a HandlerTimer that ticks every second
 * and redraws the remaining seconds as two digits. At zero the whole view is hidden, and when the
 * game state is 4 a proxy message is posted. Detaching or calling cancelTimer stops the ticks.
 */
package valbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.HandlerTimer;

import valbevo.controller.ValbeVoManager;

import java.util.Locale;

public class CountDownView extends LinearLayout {

    private TextView countText;
    private TextView titleText;

    private int countdown;
    private HandlerTimer countTimer;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleText = new TextView(context);
        titleText.setText(R.string.draw_guess_count_down_timer);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        titleText.setTextColor(0xffffffff);
        titleText.setGravity(Gravity.BOTTOM);
        // Both labels stay GONE until setCountdown makes them visible.
        titleText.setVisibility(GONE);
        addView(titleText, lp);

        countText = new TextView(context);
        LinearLayout.LayoutParams countLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        countText.setTextColor(0xfff23a4b);
        countText.setVisibility(GONE);
        addView(countText, countLp);
    }

    /**
     * A running timer reads this field on each tick, so changing it mid-count shifts the shown
     * remainder. Call start to count again from the new value.
     */
    public void setCountdown(int countdown) {
        this.countdown = countdown;
        titleText.setVisibility(VISIBLE);
        countText.setVisibility(VISIBLE);
        // The initial text is unpadded, for example 5, while tick text is padded to 05.
        countText.setText(String.valueOf(this.countdown));
    }

    public void start() {
        cancelTimer();
        // A zero or negative count starts no timer, and any previous timer has already been
        // cancelled above.
        if (countdown > 0) {
            countTimer = new HandlerTimer();
            countTimer.start(new HandlerTimer.TimeListener() {
                @Override
                public void onTime(long elapseTime) {
                    // Whole seconds elapsed. With countdown 10 and elapseTime 3000, leftSecond is
                    // 10 - 3 = 7 and is shown as 07.
                    long elapseMinute = elapseTime / 1000;
                    long leftSecond = countdown - elapseMinute;
                    if (leftSecond <= 0) {
                        countText.setText(formatTime(0));
                        // Hides the whole view, not just the labels. setCountdown makes the labels
                        // visible again but does not change this view's own visibility.
                        setVisibility(GONE);
                        if (ValbeVoManager.getGameState() == 4) {
                            MessageProxy.sendEmptyMessage(40310003);
                        }
                    } else {
                        countText.setText(formatTime(leftSecond));
                    }

                }
            }, 1000, 1000, countdown);
        }
    }

    public void cancelTimer() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    private String formatTime(long seconds) {
        // Pads to at least two digits in the default locale, so 7 becomes 07 and 120 stays 120.
        return String.format(Locale.getDefault(), "%02d", seconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }
}
