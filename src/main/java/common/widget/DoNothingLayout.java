/*
 * A FrameLayout whose doNothing flag, when true, makes it both intercept and consume every touch,
 * so children get none and the event doesn't go back up to the parent; false restores normal
 * dispatch.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout that, once set to do nothing, takes every touch so that its children no longer react.
 */
public class DoNothingLayout extends FrameLayout {
    private boolean doNothing;

    public DoNothingLayout(Context context) {
        super(context);
    }

    public DoNothingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoNothing(boolean doNothing) {
        this.doNothing = doNothing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting mid-gesture takes the rest of that gesture from the child that had it, and
        // the framework sends that child a cancel.
        return doNothing || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return doNothing || super.onTouchEvent(event);
    }
}
