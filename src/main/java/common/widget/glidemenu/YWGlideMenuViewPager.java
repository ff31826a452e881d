package common.widget.glidemenu;

import android.content.Context;
import android.util.AttributeSet;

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
        requestLayout();
    }
}
