/*
 * A height-wrapping pager that asks an optional listener before each scroll step. With no
 * listener, every scrollTo goes through. While the listener returns false, the call is dropped and
 * the pages stay put.
 */
package common.widget;

import android.content.Context;

/**
 * 控制是否可以滚动的{@link WrapHeightViewPager}
 */
public class ScrollableViewPager extends WrapHeightViewPager {

    private OnScrollToListener scrollToListener;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public void setOnScrollToListener(OnScrollToListener onScrollToListener){
        scrollToListener = onScrollToListener;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollToListener == null || scrollToListener.allowScroll()) {
            super.scrollTo(x, y);
        }
    }

    /**
     * 是否允许ViewPager可以滚动
     */
    public interface OnScrollToListener {
        boolean allowScroll();
    }
}
