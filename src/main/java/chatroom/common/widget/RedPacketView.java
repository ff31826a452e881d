/*
 * Shows a red-packet icon with a countdown. setTotalTime sets the progress bar's range, and
 * setCurrentTime shows the remaining seconds as mm:ss and fills the bar with the elapsed part.
 * setGainAble swaps between the countdown state and a shaking enabled icon. Call setTotalTime
 * before setCurrentTime, since the bar's progress is computed from the stored total.
 */
package chatroom.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

/**
 * 语音房间红包控件
 */
public class RedPacketView extends RelativeLayout {
    private ProgressBar progressBar;
    private TextView timeTextView;
    private ImageView iconView;
    private int totalTime;
    private int currentTime;
    private boolean gainable;

    private boolean unusedFlag = false;

    public RedPacketView(Context context) {
        super(context);
        initView();
    }

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.red_packet, this, true);
        progressBar = (ProgressBar) findViewById(R.id.red_packet_bar);
        timeTextView = (TextView) findViewById(R.id.red_packet_text);
        iconView = (ImageView) findViewById(R.id.packet_icon);
    }

    /**
     * When gainable, the bar and text are hidden and the shake animation starts; otherwise the bar
     * and text are shown with the disabled icon.
     */
    public void setGainAble(boolean ableGain) {
        gainable = ableGain;
        if (gainable) {
            progressBar.setVisibility(GONE);
            timeTextView.setVisibility(GONE);
            iconView.setImageResource(R.drawable.red_packet_enable);
            Animation shaker = AnimationUtils.loadAnimation(getContext(), R.anim.red_packet_shaker);
            iconView.startAnimation(shaker);
        } else {
            progressBar.setVisibility(VISIBLE);
            timeTextView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.red_packet_disable);
        }
    }

    public void setTotalTime(int total) {
        totalTime = total;
        progressBar.setMax(total);
    }

    public boolean isGainable() {
        return gainable;
    }

    public void setCurrentTime(int time) {
        currentTime = time;

        int minute = time / 60;
        int second = time % 60;

        // Prefixing "0" and keeping the last two characters pads to two digits: 125 s gives minute
        // 2 and second 5, so "02:05". Minutes above 99 keep only their last two digits.
        String minuteStr = "0" + minute;
        minuteStr = minuteStr.substring(minuteStr.length() - 2);

        String secondStr = "0" + second;
        secondStr = secondStr.substring(secondStr.length() - 2);

        String content = String.format("%s:%s", minuteStr, secondStr);
        setTimeText(content);

        // Progress is the elapsed time, e.g. a total of 180 with 125 remaining gives 55.
        progressBar.setProgress(totalTime - time);

    }

    private void setTimeText(final String text) {
        if (Dispatcher.isOnUiThread()) {
            timeTextView.setText(text);
        }

        // post() runs the update on the view's UI thread, so callers on other threads can use this
        // method.
        post(new Runnable() {
            @Override
            public void run() {
                timeTextView.setText(text);
            }
        });
    }
}
