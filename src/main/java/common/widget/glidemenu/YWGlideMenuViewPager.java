/*
 * A WrapHeightViewPager whose addView restores each page's own layout height after ViewPager
 * handles the params, so the unbounded measure in WrapHeightViewPager sees the page's natural
 * height. setLineNumber stores the row count and requests a new layout.
 */
package common.widget.glidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import common.widget.WrapHeightViewPager;

/**
 * The pages of the glide menu, as tall as the tallest page of lineNumber rows.
 */
public class YWGlideMenuViewPager extends WrapHeightViewPager {
    private int lineNumber;

    public YWGlideMenuViewPager(Context context) {
        super(context);
    }

    public YWGlideMenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The number of item rows on a full page; set before the pages are added.
     */
    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
        // requestLayout makes the pager measure again with the new count.
        requestLayout();
    }

    /**
     * A page keeps its own height (a menu page's grid wraps its rows): the pager's own params
     * would make the grid match the pager and measure one row.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Read before super.addView and written back through getLayoutParams afterwards, so the
        // value holds on whichever params object the child ends up with; ViewGroup's other addView
        // overloads end here too.
        int height = params.height;
        super.addView(child, index, params);
        child.getLayoutParams().height = height;
    }
}
