/*
 * A record button that listens to its own touches and sorts each gesture by the time since
 * ACTION_DOWN. A release within 500 ms is a click, a move after 500 ms starts a long press, and a
 * release or cancel after that ends it, each reported to the registered OnRecordButtonListener.
 * playStartAnimation grows the inner ring and shrinks the outer circle together. resetScale puts
 * both back to their start scales so the animation can run again.
 */
package chatroom.common.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;

/**
 * 房间开启录制游戏界面的按钮，出现运动效果和功能逻辑
 */
public class RoomScreenRecordSwitch extends FrameLayout implements View.OnTouchListener {

    private final int longPressThreshold = 1000;

    private ImageView outsideCircle;
    private ImageView ringView;
    private boolean btnTextVisible = true;

    //按钮按下的时间
    private long pressStartTime;

    /**
     * Set from the press length of the last reported click, and subtracted from pressStartTime in
     * the click check on release.
     */
    private long lastClickDuration;

    //按钮按下时间是否已经大于长按阈值
    private boolean longPressed;

    private OnRecordButtonListener buttonListener;

    public interface OnRecordButtonListener {

        void onClickStart();

        void onPressStart();

        /**
         * 长按后松开
         */
        void onPressOver();
    }

    public RoomScreenRecordSwitch(Context context) {
        super(context);
        initView(context);
    }

    public RoomScreenRecordSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_room_screen_record_take, this);

        setOnTouchListener(this);

        outsideCircle = (ImageView) findViewById(R.id.take_outside_circle);
        ringView = (ImageView) findViewById(R.id.take_ring);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Each gesture starts fresh: the start time is taken and the long-press flag is
            // cleared.
            case MotionEvent.ACTION_DOWN:
                AppLogger.i("leetag", "VideoRecordTakeView MotionEvent: btn down");

                pressStartTime = System.currentTimeMillis();

                longPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                long duration = System.currentTimeMillis() - pressStartTime;
                // A long press is only detected while MOVE events arrive. The flag makes
                // onPressStart fire once per gesture, e.g. moves at 300, 520 and 700 ms fire it
                // only at 520.
                if (duration > 500 && !longPressed) {
                    longPressed = true;
                    AppLogger.i("leetag", "VideoRecordTakeView MotionEvent: press start");

                    if (buttonListener != null) {
                        buttonListener.onPressStart();
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                long timeDetal = System.currentTimeMillis() - pressStartTime;

                // Exactly 500 ms still counts as a click; onClickStart also needs pressStartTime
                // minus lastClickDuration to be above 300.
                if (timeDetal <= 500 && (pressStartTime - lastClickDuration) > 300) {

                    AppLogger.i("leetag", "VideoRecordTakeView MotionEvent: click start");

                    if (buttonListener != null) {
                        buttonListener.onClickStart();
                        // Only updated when a listener is set, since it sits inside the null
                        // check.
                        lastClickDuration = timeDetal;
                    }

                }

                // This uses elapsed time rather than longPressed, so onPressOver can come on
                // release even if no MOVE ever set the flag.
                if (timeDetal > 500) {
                    AppLogger.i("leetag", "VideoRecordTakeView MotionEvent: press over");

                    if (buttonListener != null) {
                        buttonListener.onPressOver();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports onPressOver only if a long press had begun, and
                // clears the flag so it is not reported twice.
                if (longPressed) {
                    longPressed = false;
                    AppLogger.i("leetag", "VideoRecordTakeView MotionEvent: press cancel");

                    if (buttonListener != null) {
                        buttonListener.onPressOver();
                    }
                }
                break;
        }

        // Consuming every event keeps the following MOVE and UP events coming to this listener.
        return true;
    }

    /**
     * Both views scale about their centres, taken from the laid-out size. ofFloat with one value
     * animates from the current scale, so call resetScale first to replay from ring 0 and outer 1.
     * The four animators run together over 200 ms with deceleration, and the ring is made visible
     * when they end.
     */
    public void playStartAnimation() {
        //扩大录制圈
        ringView.setPivotX(ringView.getWidth() / 2);
        ringView.setPivotY(ringView.getHeight() / 2);

        ObjectAnimator ringScaleXAnimator = ObjectAnimator.ofFloat(ringView, "scaleX", 1f);
        ObjectAnimator ringScaleYAnimator = ObjectAnimator.ofFloat(ringView, "scaleY", 1f);

        //缩小外圈
        outsideCircle.setPivotX(outsideCircle.getWidth() / 2);
        outsideCircle.setPivotY(outsideCircle.getHeight() / 2);

        ObjectAnimator outsideScaleXAnimator = ObjectAnimator.ofFloat(outsideCircle, "scaleX", 0f);
        ObjectAnimator outsideScaleYAnimator = ObjectAnimator.ofFloat(outsideCircle, "scaleY", 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(ringScaleXAnimator).with(ringScaleYAnimator).with(outsideScaleXAnimator).with(outsideScaleYAnimator);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ringView.setVisibility(VISIBLE);
            }
        });

        animatorSet.start();

    }

    public void setBtnTextVisible(boolean visible) {
        btnTextVisible = visible;
    }

    /**
     * Only one listener is kept; passing null turns the callbacks off, since every call site
     * checks for null.
     */
    public void setVideoRecordButtonListener(OnRecordButtonListener listener) {
        buttonListener = listener;
    }

    public void resetScale() {
        outsideCircle.setScaleX(1f);
        outsideCircle.setScaleY(1f);

        ringView.setScaleX(0f);
        ringView.setScaleY(0f);
    }

    public void setRingImageRes(@DrawableRes int imageRes) {
        // Resource ids of 0 or less, and a missing ring view, are ignored.
        if (imageRes > 0 && ringView != null) {
            ringView.setImageResource(imageRes);
        }
    }
}
