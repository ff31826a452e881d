/*
 * An Animator.AnimatorListener whose four callbacks are all empty, so a subclass overrides only
 * the ones it needs, such as onAnimationEnd.
 */
package cn.velmeria.lmkit.ui;

import android.animation.Animator;

/**
 * Animator.AnimatorListener 的空实现.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
