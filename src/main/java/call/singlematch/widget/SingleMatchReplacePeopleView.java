/*
 * Shows a countdown over a background image. When the count runs out it swaps the number for the
 * image and calls the finish listener. Any running count is cancelled on restart and on detach.
 */
package call.singlematch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.HandlerTimer;

public class SingleMatchReplacePeopleView extends RelativeLayout {

    private int totalSeconds = 6;
    private CountDownListener countDownListener;
    private TextView countDownText;
    private HandlerTimer countDownTimer;
    private ImageView countDownBg;

    public SingleMatchReplacePeopleView(Context context) {
        super(context);
        initView(context);
    }

    public SingleMatchReplacePeopleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_single_match_replace_people, this);
        countDownText = findViewById(R.id.text_count_down);
        countDownBg = findViewById(R.id.count_down_bg);
        setDuplicateParentStateEnabled(true);
    }

    /**
     * Restarting cancels the old timer first. With the default 6, the text shows 5 at once.
     */
    public void startCountDown() {
        stopCountDown();
        if (totalSeconds > 0) {
            countDownText.setVisibility(VISIBLE);
            countDownBg.setVisibility(INVISIBLE);
            countDownText.setText(String.valueOf(totalSeconds - 1));
            countDownTimer = new HandlerTimer();
            countDownTimer.start(l -> onCountDownTick(l), 1000L, 1000L, totalSeconds);
        }
    }

    /**
     * The tick value is treated as elapsed milliseconds. With totalSeconds 6: ticks at 1000, 2000,
     * 3000 and 4000 ms show 4, 3, 2 and 1. At 5000 ms remains is 1, so the count stops, the image
     * shows and onFinish runs.
     */
    private void onCountDownTick(long elapsed) {
        long remains = totalSeconds - elapsed / 1000;
        if (remains <= 1) {
            stopCountDown();
            countDownText.setVisibility(INVISIBLE);
            countDownBg.setVisibility(VISIBLE);
            if (countDownListener != null) {
                countDownListener.onFinish();
            }
        } else {
            countDownText.setText(String.valueOf(Math.max(remains - 1, 1)));
        }
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountDown();
    }

    public void setOnCountDownListener(CountDownListener listener) {
        countDownListener = listener;
    }

    public interface CountDownListener {
        void onFinish();
    }
}
