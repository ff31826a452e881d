/*
 * Base Animation.AnimationListener with empty callbacks and a weakly held target, so subclasses
 * override only the callbacks they need and must null-check targetRef.get(), since the View may
 * already be collected.
 */
package anim.listener;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * 弱引用动画目标 View 的 Animation.AnimationListener.
 */
public class WeakAnimationListener<T extends View> implements Animation.AnimationListener {

    protected final WeakReference<T> targetRef;

    public WeakAnimationListener(T target) {
        targetRef = new WeakReference<>(target);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
