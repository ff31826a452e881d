/*
 * Drives a heart-shaped progress widget through a cycle of states. In the countdown and progress
 * states a timer counts up and a wave animation fills. In the ready state the heart pulses and can
 * be tapped. In the waiting state the view shows a wait-for-reply text. updateProgress installs a
 * per-tick check that switches the view to the ready state once the timer passes a computed
 * threshold. Taps and the tips image are honoured only when the music room manager reports a valid
 * seat index for the master id. showAddValue plays a particle burst and a rising, fading "+value"
 * text.
 */
package chatroom.accompanyroom.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.accompanyroom.model.AccompanyApproachModel;
import chatroom.core.manager.ChatRoomManagers;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.transitionseverywhere.utils.FloatProperty;

import common.prefs.UserSettings;
import common.widget.TimerText;
import common.widget.WaveProgressView;

public class AccompanyRoomHeartView extends RelativeLayout {
    private final int waitDuration = 20 * 60;
    private ImageView heartImage;
    private TextView valueText;
    private ImageView tipsImage;
    private TimerText timer;
    private ObjectAnimator pulseAnimator, addAnimator;
    private FloatProperty<ImageView> scaleProperty;
    private PropertyValuesHolder alphaHolder, translationHolder;
    private WaveProgressView waveProgress;
    private AccompanyFlyView flyView;
    /**
     * Set on the first playFlyAnimation so the five drawables are added to flyView only once;
     * nothing resets it.
     */
    private boolean flyStarted;

    public AccompanyRoomHeartView(Context context) {
        this(context, null);
    }

    public AccompanyRoomHeartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccompanyRoomHeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children, so the findViewById
        // calls below can see them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_accompany_room_click_heart, this);
        waveProgress = findViewById(R.id.accompany_click_heart);
        heartImage = findViewById(R.id.heart_img);
        valueText = findViewById(R.id.accompany_value);
        flyView = findViewById(R.id.accompany_fly_anim_heart);
        tipsImage = findViewById(R.id.accompany_tips);
        timer = findViewById(R.id.progress_timer);
        timer.setVisibility(VISIBLE);
        timer.setText("");
        waveProgress.setWaveColor("#ef8788");
        // the tip is shown automatically only for the first three times
        int count = UserSettings.getAccompanyShowClickHeartCount();
        if (count < 3) {
            count++;
            UserSettings.setAccompanyShowClickHeartCount(count);
            showTips();
            // An automatically shown tip stays up for 8000 ms.
            Dispatcher.delayRunOnUiThread(this::hideTips, 8000);
        }
        // This timer click listener is replaced by the one installed in updateProgress and removed
        // in checkCountdownTick.
        timer.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(final View v) {
                showTips();
                // A tip shown by a tap on the timer is hidden again after 1000 ms.
                Dispatcher.delayRunOnUiThread(this::hideTipImage, 1000);
            }

            private void hideTipImage() {
                tipsImage.setVisibility(GONE);
            }
        });
    }

    private void hideTips() {
        tipsImage.setVisibility(GONE);
    }

    private void showTips() {
        // Non-seat-holders never see the tip, even on the first launches counted in initView.
        boolean isLeader = ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId());
        if (!isLeader) {
            return;
        }
        if (tipsImage != null) {
            tipsImage.setVisibility(VISIBLE);
        }
    }

    public void startCountdown(AccompanyApproachModel info) {
        if (info == null) {
            return;
        }
        // Hides and cancels the pulsing heart and makes the wave unclickable, so a tap can't start
        // a request during the countdown.
        stopPulse();
        timer.setVisibility(VISIBLE);
        waveProgress.setOnClickListener(null);
        waveProgress.reset();
        int duration = info.getDuration();
        // The maximum is Integer.MAX_VALUE, so the limit never stops the timer; only the starting
        // value comes from the model.
        configureTimer(timer, Integer.MAX_VALUE, duration);
        timer.setOrder(1);
        timer.setPrefixSuffix("", "");
        timer.setFormat(4);
        timer.resetAndStart();
        // The model's duration is applied again after resetAndStart, as well as inside
        // configureTimer.
        timer.setCurrentDuration(info.getDuration());
    }

    public void updateProgress(AccompanyApproachModel model) {
        if (model == null) {
            return;
        }
        // Marks the room state as not loaded before the view is rebuilt from this model.
        AccompanyRoomManager.setStateLoaded(false);
        waveProgress.stop();
        stopPulse();
        waveProgress.setOnClickListener(null);
        AppLogger.i("updateProgress info ", model.toString());
        int row = model.getDuration();
        //计时器
        configureTimer(timer, Integer.MAX_VALUE, row);
        timer.setOrder(1);
        timer.setPrefixSuffix("", "");
        timer.setFormat(4);
        float duration = row;
        float curProgress = model.getCurProgress();
        float totalProgress = model.getTotalProgress();
        // Each tick passes the timer's current value to checkCountdownTick, with this model's
        // duration and progress captured at call time.
        timer.setOnGetCurrentListener((current, start) -> checkCountdownTick(model, duration, curProgress, current, start));
        timer.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(final View v) {
                // Same threshold as checkCountdownTick: with duration 100, curProgress 30 and
                // totalProgress 60 it is 130, so the tip can only appear while the timer is below
                // 130.
                float durationLocal = (duration - curProgress) + model.getTotalProgress();
                int currentDuration = timer.getCurrentDuration();
                if (currentDuration < durationLocal) {
                    showTips();
                    Dispatcher.delayRunOnUiThread(this::hideTipImage, 1000);
                }
            }

            private void hideTipImage() {
                tipsImage.setVisibility(GONE);
            }
        });
        timer.resetAndStart();
        timer.setCurrentDuration(model.getDuration());
        timer.setVisibility(VISIBLE);
        // The percentage is capped at 100, e.g. 30 of 60 gives 50 and 90 of 60 gives 100. A zero
        // total makes the float division infinite, which casts to Integer.MAX_VALUE and is then
        // capped, or NaN (0/0), which casts to 0.
        int progress = (int) ((float) model.getCurProgress() / totalProgress * 100);
        if (progress >= 100) {
            progress = 100;
        }
        // The wave animates up to the computed percentage over the remaining progress times 1000,
        // e.g. 30 left gives 30000.
        waveProgress.animateProgress(100, progress,
                (model.getTotalProgress() - model.getCurProgress()) * 1000);
    }

    /**
     * Runs on every timer tick. The max argument is not used.
     */
    private void checkCountdownTick(AccompanyApproachModel model, float duration, float curProgress, int cur, int max) {
        // The threshold is duration minus current progress plus total progress, e.g. 100 - 30 + 60
        // = 130, so a tick value of 130 or more ends the countdown.
        float actualDuration = duration - curProgress;
        actualDuration = actualDuration + model.getTotalProgress();
        if (cur >= actualDuration) {
            boolean isLeader = ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId());
            if (isLeader) {
                timer.setOnClickListener(null);
                resetHeart();
                // Clearing the tick listener makes the reset run once rather than on every later
                // tick.
                timer.clearCurrentListener();
            } else {
                //停止计时器
                timer.stopTimer();
                // Other users' timers stop and are held one step below the reached value, so the
                // view stays in the countdown state.
                timer.setCurrentDuration(cur - 1);
            }
        }
    }

    /**
     * Enters the ready state with a pulsing heart, a hidden timer and a clickable, enabled wave.
     */
    public void resetHeart() {
        startPulse();
        timer.setVisibility(GONE);
        timer.stopTimer();
        waveProgress.reset();
        waveProgress.setEnabled(true);
        waveProgress.setOnClickListener(v -> onHeartClicked(v));
    }

    private void onHeartClicked(View v) {
        boolean isLeader = ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId());
        if (isLeader) {
            ChatRoomRequest.accompanyApproach();
            MessageProxy.sendEmptyMessage(40120313);
            // Passing zeros takes startWaiting's branch that shows only the wait-for-reply text,
            // with no running timer.
            startWaiting(0, 0);
            // Disabled after the request is sent; resetHeart is what enables it again.
            waveProgress.setEnabled(false);
        }
    }

    public void startWaiting(int totalDuration, int currentDuration) {
        timer.setVisibility(VISIBLE);
        stopPulse();
        waveProgress.setOnClickListener(null);
        // The flag is recorded only when the manager currently holds a state object.
        if (AccompanyRoomManager.getCurrentState() != null) {
            AccompanyRoomManager.getCurrentState().setClickApproach(true);
        }
        waveProgress.reset();
        // Zero or a negative remaining duration shows a static text; a positive one starts a timer
        // from currentDuration toward totalDuration.
        if (currentDuration <= 0) {
            //停止计时器
            timer.stopTimer();
            timer.reset();
            timer.setText(getContext().getString(R.string.accompany_wait_for_reply));
        } else {
            configureTimer(timer, totalDuration, currentDuration);
            timer.setOrder(0);
            timer.setFormat(5);
            timer.resetAndStart();
            timer.setCurrentDuration(currentDuration);
            timer.setText(getContext().getString(R.string.accompany_wait_for_reply));
        }
    }

    public void clearTimers() {
        if (timer != null) {
            timer.stopTimer();
            timer.reset();
            timer.setVisibility(VISIBLE);
            timer.setText("00:00:00");
        }
        if (waveProgress != null) {
            waveProgress.stop();
        }
        stopPulse();
        stopValueAnimation();
    }

    /**
     * Stops and resets the timer before applying the new starting value and maximum. Callers then
     * set order and format and start it themselves.
     */
    private void configureTimer(TimerText timer, int totalDuration, int currentDuration) {
        timer.stopTimer();
        timer.reset();
        timer.setCurrentDuration(currentDuration);
        timer.setMaxDuration(totalDuration);
    }

    private void startPulse() {
        heartImage.setVisibility(VISIBLE);
        if (scaleProperty == null) {
            // One property drives both scale axes, so the heart grows uniformly.
            scaleProperty = new FloatProperty<ImageView>() {
                @SuppressLint("Override")
                @Override
                public void setValue(ImageView object, float v) {
                    object.setScaleX(v);
                    object.setScaleY(v);
                }
            };
        }
        if (pulseAnimator == null) {
            // Scales between 0.3 and 0.6 over 1000 ms and reverses forever, so one full pulse out
            // and back takes 2000 ms.
            pulseAnimator = ObjectAnimator.ofFloat(heartImage, scaleProperty, 0.3f, 0.6f);
        }
        pulseAnimator.setDuration(1000);
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.start();
    }

    private void stopPulse() {
        heartImage.setVisibility(GONE);
        if (scaleProperty != null) {
            // Both objects are dropped so the next startPulse builds a fresh property and
            // animator.
            scaleProperty = null;
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    public void showAddValue(int addValue) {
        if (flyView != null) {
            playFlyAnimation();
            flyView.emitTopParticles(5000, 0.1f, 0);
            // Integer division by 60, so 150 shows 2 and anything under 60 shows 0.
            showValueAnimation(addValue / 60);
        }

    }

    private void showValueAnimation(int addValue) {
        valueText.setText(String.format(getContext().getString(R.string.accompany_value_add_update), addValue));
        if (addAnimator == null) {
            alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            // The start and end Y come from waveProgress's position when the animator is first
            // built, and are reused until stopValueAnimation discards the animator. The text rises
            // 50 dp while fading from opaque to transparent over 4000 ms.
            translationHolder = PropertyValuesHolder.ofFloat("translationY", waveProgress.getY(), waveProgress.getY() - ViewHelper.dp2px(getContext(), 50));
            addAnimator = ObjectAnimator.ofPropertyValuesHolder(valueText, alphaHolder, translationHolder);
            addAnimator.setDuration(4000);
            addAnimator.setInterpolator(new LinearInterpolator());
            addAnimator.setRepeatCount(0);
            addAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        addAnimator.start();
    }

    public void stopValueAnimation() {
        if (addAnimator != null) {
            addAnimator.cancel();
            alphaHolder = null;
            translationHolder = null;
            // Nulling the animator and holders makes the next showValueAnimation rebuild them from
            // waveProgress's current position.
            addAnimator = null;
        }
        if (flyView != null) {
            flyView.clearParticles();
        }
    }

    private void playFlyAnimation() {
        if (flyView != null && !flyStarted) {
            flyStarted = true;
            flyView.addDrawable(getContext().getResources().getDrawable(R.drawable.icon_add_accompany));
            flyView.addDrawable(getContext().getResources().getDrawable(R.drawable.icon_add_accompany));
            flyView.addDrawable(getContext().getResources().getDrawable(R.drawable.icon_add_accompany));
            flyView.addDrawable(getContext().getResources().getDrawable(R.drawable.icon_add_accompany));
            flyView.addDrawable(getContext().getResources().getDrawable(R.drawable.icon_add_accompany));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the timer, the pulse and the value animation, so they don't keep running
        // off screen.
        if (timer != null) {
            timer.stopTimer();
        }
        stopPulse();
        stopValueAnimation();
    }
}
