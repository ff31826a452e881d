/*
 * A ViewPager whose swipe handling is switched by a flag that starts off, so the pager takes no
 * gestures from its child views until setSlide(true) is called.
 */
package com.torvedor.imageeditelib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Description  : 可操作viewpager
 * Package       : view
 * Class Name  : CustomViewpager
 */
public class CustomViewpager extends ViewPager {
    private boolean slideEnabled=false;
    public CustomViewpager(Context context) {
        super(context);
    }

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean enabled){
        slideEnabled=enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is false, the pager never intercepts a gesture away from the page's child
        // view.
        return slideEnabled;
    }
}
