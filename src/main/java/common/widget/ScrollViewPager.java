/*
 * A ViewPager whose scrolling can be switched off. While it is disabled, every scrollTo call is
 * dropped, which stops dragging and any other scrolling the pager routes through scrollTo.
 */
package common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class ScrollViewPager extends ViewPager {
    private boolean isCanScroll = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    /**
     * 设置其是否能滑动换页
     *
     * @param isCanScroll false 不能换页， true 可以滑动换页
     */
    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (isCanScroll) {
            super.scrollTo(x, y);
        }
    }
}
