// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): a layout around one content view.
// Dragging down when the content is at its top (or up when at its bottom) moves the content
// with the finger; let go past the trigger distance, it stays open and the refresh (or load-more)
// listener runs until j() (or e(delay)) closes it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.a_2;
import com.scwang.smartrefresh.layout.d.c_2;

/**
 * Only the content child moves here, and the space the pull opens stays empty. The library's
 * layout draws its refresh header or load-more footer in that space.
 */
public class SmartRefreshLayout extends FrameLayout implements j {
    private final int touchSlop;
    private final int triggerDistance;
    private c_2 refreshListener;
    private a_2 loadMoreListener;
    private float downY;
    private boolean dragging;
    private boolean busy;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout a(c_2 listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout a(a_2 listener) {
        this.loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout j() {
        close(0);
        return this;
    }

    @Override
    public SmartRefreshLayout e(int delayed) {
        close(delayed);
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void close(int delayed) {
        postDelayed(() -> {
            busy = false;
            View content = content();
            if (content != null) {
                content.animate().translationY(0).setDuration(250).start();
            }
        }, delayed);
    }

    /** Whether a move from downY to y starts a pull: down at the top, or up at the bottom. */
    private boolean startsPull(View content, float y) {
        float dy = y - downY;
        return dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)
                || dy < -touchSlop && loadMoreListener != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || busy) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && startsPull(content, event.getY())) {
            dragging = true;
            downY = event.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || busy) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taken here when the content takes no touches, so that the moves come here.
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsPull(content, event.getY())) {
                    dragging = true;
                    downY = event.getY();
                }
                if (dragging) {
                    // The content follows the finger at half its speed.
                    content.setTranslationY((event.getY() - downY) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                float moved = content.getTranslationY();
                if (moved >= triggerDistance && refreshListener != null) {
                    busy = true;
                    content.animate().translationY(triggerDistance).setDuration(150).start();
                    refreshListener.a(this);
                } else if (moved <= -triggerDistance && loadMoreListener != null) {
                    busy = true;
                    content.animate().translationY(-triggerDistance).setDuration(150).start();
                    loadMoreListener.a(this);
                } else {
                    content.animate().translationY(0).setDuration(150).start();
                }
                return true;
            default:
                return true;
        }
    }
}
