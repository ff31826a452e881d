/*
 * ViewPager whose paging can be switched off. While canScroll is false, it neither intercepts nor
 * handles touches and reports that it cannot scroll horizontally.
 */
package moment.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class ScrollViewPager extends ViewPager{
    private boolean canScroll = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // super is called only while scrolling is on, so no drag state starts while it is off.
        return canScroll && super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return canScroll && super.canScrollHorizontally(direction);
    }

    /**
     * 设置是否滚动
     */
    public void setCanScroll(boolean canScroll){
        this.canScroll=canScroll;
    }
}
