/*
 * A text bubble that turns visible and bobs 10 pixels up and back in an endless reversing loop,
 * then hides itself after a delay. show uses an 8 second delay, while showFor with 0 or less keeps
 * the bubble until hide is called. The animator is created on the first show, reused after that,
 * and dropped when the view leaves the window.
 */
package chatroom.core.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.velmeria.common.torvedor.thread.Dispatcher;

public class HintBubbleView extends AppCompatTextView {
    private ObjectAnimator bounceAnimator;

    public HintBubbleView(Context context) {
        super(context);
    }

    public HintBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showFor(int duration) {
        setVisibility(View.VISIBLE);
        if (bounceAnimator == null) {
            bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0, -10));
            bounceAnimator.setInterpolator(new LinearInterpolator());
            bounceAnimator.setDuration(500);
            bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
            bounceAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            bounceAnimator.start();
        } else {
            bounceAnimator.start();
        }
        if (duration > 0) {
            // Each call posts its own delayed hide, and earlier ones are not cancelled, so the
            // first one to fire hides the bubble.
            Dispatcher.delayRunOnUiThread(this::hideAfterDelay, duration);
        }
    }

    private void hideAfterDelay() {
        hide();
    }

    public void show() {
        showFor(8 * 1000);
    }

    public void hide() {
        // Only a visible bubble is changed, so a delayed hide that arrives after an earlier hide
        // does nothing.
        if (getVisibility() == VISIBLE) {
            if (bounceAnimator != null) {
                bounceAnimator.cancel();
            }
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling and dropping the animator here means the next showFor builds a fresh one.
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator = null;
        }
    }
}
