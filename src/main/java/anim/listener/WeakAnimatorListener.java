/*
 * The Animator counterpart of the weak-target listener: targetRef.get() returns null once the View
 * is collected, so subclasses check it before use.
 */
package anim.listener;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 弱引用动画目标 View 的 Animator 监听.
 */
public class WeakAnimatorListener<T extends View> extends AnimatorListenerAdapter {

    protected final WeakReference<T> targetRef;

    public WeakAnimatorListener(T target) {
        targetRef = new WeakReference<>(target);
    }
}
