/*
 * A ListView that reports every size change to one listener and lets another listener take touch
 * events before the list sees them. Each hook holds at most one listener, replaced on each set
 * call, and a null listener restores plain ListView behaviour.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可监听尺寸变化和拦截触摸的 ListView.
 */
public class ObservableListView extends ListView {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public interface OnInterceptTouchListener {
        /**
         * @return true 时该事件被吞掉, 不再交给列表
         */
        boolean onInterceptTouch(MotionEvent ev);
    }

    private OnSizeChangedListener mOnSizeChangedListener;
    private OnInterceptTouchListener mOnInterceptTouchListener;

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        mOnInterceptTouchListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener runs after the superclass has handled the resize, and it gets every change,
        // including the first one with zero old sizes.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This check runs for every event of a gesture; returning true consumes the event at
        // dispatch, so neither the list nor its children receive it, and dispatch reports it as
        // handled.
        if (mOnInterceptTouchListener != null && mOnInterceptTouchListener.onInterceptTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
