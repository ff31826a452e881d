package chatroom.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The room screen's pager (room list, room, right page). Paging can be switched off, e.g. while
 * the user scrawls or an accompany countdown runs.
 */
public class RoomViewPager extends ViewPager {
    private boolean canScrollable = true;

    public RoomViewPager(Context context) {
        super(context);
    }

    public RoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScrollable(boolean canScrollable) {
        this.canScrollable = canScrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScrollable && super.onTouchEvent(ev);
    }
}
