/*
 * An Animation.AnimationListener whose callbacks are all empty, so a subclass overrides only the
 * ones it needs, usually onAnimationEnd.
 */
package cn.velmeria.lmkit.ui;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener 的空实现.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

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
