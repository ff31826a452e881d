/*
 * On the first finger down of every gesture it asks its parent not to intercept, whether or not
 * the list then scrolls; the request lasts for that gesture, since ViewGroup clears it on the next
 * down.
 */
package common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A list that keeps the touch while it scrolls, so an enclosing pager doesn't take a vertical
 * drag from it.
 */
public class YWInterceptRecyclerView extends RecyclerView {

    public YWInterceptRecyclerView(Context context) {
        super(context);
    }

    public YWInterceptRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The list's own intercept logic still runs on the event.
        return super.onInterceptTouchEvent(event);
    }
}
