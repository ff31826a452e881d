/*
 * Shows accompany progress as a bar that starts at 0 of 1200, with a timer label reading the
 * current-time string followed by "00:00:00". At start the heart-timer area is hidden and the
 * progress area is shown. Callers can change the bar's maximum. When the view leaves the window it
 * stops its three timers, cancels any vibration and cancels the heart animator, dropping those
 * references.
 */
package chatroom.accompanyroom.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;

import com.transitionseverywhere.utils.FloatProperty;

import common.widget.TimerText;

public class AccompanyProgressBar extends RelativeLayout {
    private Context context;

    //******************** 关联组件 ********************
    private RelativeLayout progressLayout;
    private RelativeLayout heartTimerLayout;


    //******************** 控件 ********************
    private ProgressBar progressBar;
    private TimerText timerText;
    private TimerText heartTimer;
    private TimerText progressTimerText;
    private ImageView heartImage;


    // ******************** 控制 ********************

    // 飘心动画
    private ObjectAnimator heartAnimator;

    // transitionsEverywhere动画控制
    private FloatProperty<ImageView> transitionTarget;

    // vibrator
    private Vibrator vibrator;

    /**
     * Holds 1200, the same value initView passes to setMax.
     */
    private final int defaultMax;


    public AccompanyProgressBar(Context context) {
        super(context);
        defaultMax = 1200;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(getContext()).inflate(R.layout.view_accompany_progressbar, this);


        // 关联组件
        progressLayout = findViewById(R.id.accompany_progressbar_layout);
        heartTimerLayout = findViewById(R.id.accompany_heart_timer_layout);

        progressBar = findViewById(R.id.accompany_progressbar);
        timerText = findViewById(R.id.accompany_progressbar_timer_text);

        // 飘心
        heartTimer = findViewById(R.id.accompany_heart_timer);

        progressTimerText = findViewById(R.id.accompany_progress_timer_text);
        heartImage = findViewById(R.id.heart_img);
        // The bar starts at 0 of 1200 until setProgressMax changes the maximum.
        progressBar.setMax(1200);
        progressBar.setProgress(0);
        timerText.setText(this.context.getResources().getString(R.string.accompany_current_time) + "00:00:00");

        // Only the progress area shows at start; the heart-timer area is hidden.
        heartTimerLayout.setVisibility(GONE);
        progressLayout.setVisibility(VISIBLE);
    }

    public void setProgressMax(int max) {
        progressBar.setMax(max);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timers, vibration and animator so that none of them keeps running for a view
        // that is no longer attached.
        stopTimers();
        stopVibration();
        releaseAnimator();
    }

    public void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            // Nulling the reference makes later calls do nothing.
            vibrator = null;
        }
    }

    private void releaseAnimator() {
        if (transitionTarget != null) {
            transitionTarget = null;
        }

        if (heartAnimator != null) {
            heartAnimator.cancel();
            heartAnimator = null;
        }

    }

    private void stopTimers() {
        // Each timer is null-checked because findViewById returns null when an id is absent from
        // the inflated layout.
        if (timerText != null) {
            timerText.stopTimer();
        }
        if (heartTimer != null) {
            heartTimer.stopTimer();
        }
        if (progressTimerText != null) {
            progressTimerText.stopTimer();
        }
    }
}
