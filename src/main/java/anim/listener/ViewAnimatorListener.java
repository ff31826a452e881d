/*
 * Base Animator listener that holds its View only weakly, so a pending animation cannot keep it
 * alive; subclasses must check viewRef.get() for null first.
 */
package anim.listener;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 弱引用一个 View 的 Animator 监听, 动画结束时按需更新该 View.
 */
public class ViewAnimatorListener<T extends View> extends AnimatorListenerAdapter {

    protected final WeakReference<T> viewRef;

    public ViewAnimatorListener(T view) {
        viewRef = new WeakReference<>(view);
    }
}
