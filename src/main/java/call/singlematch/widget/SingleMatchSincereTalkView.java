/*
 * Shows a circular progress ring over a background image. startProgress makes the ring visible,
 * selects the background and fills the ring on a Timer thread in 200 ms steps up to 10000. On
 * reaching the maximum, the ring is zeroed and hidden and the background deselected on the UI
 * thread. Detaching from the window stops the timer without that reset.
 */
package call.singlematch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.widget.CircleProgressBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SingleMatchSincereTalkView extends RelativeLayout {

    private int tickPeriod = 200;

    private SincereTalkProgressTimer progressTimer;
    private CircleProgressBar progressBar;
    private ImageView bgView;

    public SingleMatchSincereTalkView(Context context) {
        super(context);
        initView(context);
    }

    public SingleMatchSincereTalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_single_match_sincere_talk, this);
        progressBar = findViewById(R.id.single_match_sincere_talk_progress);
        bgView = findViewById(R.id.single_match_sincere_talk_bg);
        // 10000 over 200 ms ticks means 50 ticks, about ten seconds.
        progressTimer = new SincereTalkProgressTimer(progressBar, bgView, tickPeriod, 10000);
    }

    public void startProgress() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    /**
     * Uses weak references, so the Timer thread does not keep the ring or background reachable.
     * The views are dereferenced in start and resetProgress without checking them all for null.
     */
    public static class SincereTalkProgressTimer {

        private final int maxProgress;
        private final int period;

        private Timer timer;

        private int progress;
        private WeakReference<CircleProgressBar> progressBarRef;
        private boolean running;
        private WeakReference<ImageView> bgViewRef;

        public SincereTalkProgressTimer(CircleProgressBar progressBar, ImageView bgView, int period,
                                        int maxProgress) {
            this.progressBarRef = new WeakReference<>(progressBar);
            this.period = period;
            this.maxProgress = maxProgress;
            this.bgViewRef = new WeakReference<>(bgView);
        }

        public void start() {
            // running is set here before any tick runs, so a quick second start returns early.
            if (running) {
                return;
            }
            running = true;
            // reset.
            timer = new Timer();
            progress = 0;
            progressBarRef.get().setVisibility(VISIBLE);
            progressBarRef.get().setMaxProgress(maxProgress);
            bgViewRef.get().setSelected(true);
            // The first tick runs at once with progress 200. The bar shows 200 through 9800; at
            // 10000, or once the bar is gone, the finish path runs.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CircleProgressBar bar = progressBarRef.get();
                    progress += period;
                    if (progress < maxProgress && bar != null) {
                        bar.setProgressNotInUiThread(progress);
                    } else {
                        onTimerFinished();
                        // stop may already have cancelled and cleared the timer, so it is checked
                        // before cancelling.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            }, 0, period);
        }

        /**
         * Cancels ticking without a reset, so the ring keeps its last value; running is cleared so
         * a later start works.
         */
        public void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            running = false;
        }

        /**
         * running is cleared on the Timer thread, so a new start is allowed before the UI reset
         * has run.
         */
        private void onTimerFinished() {
            running = false;
            Dispatcher.runOnUiThread(() -> resetProgress());
        }

        private void resetProgress() {
            if (progressBarRef.get() != null) {
                progressBarRef.get().setProgress(0);
                progressBarRef.get().setVisibility(INVISIBLE);
                bgViewRef.get().setSelected(false);
            }
        }
    }
}
