/*
 * Provides a ViewPager whose page-change animation has a fixed length and whose swiping can be
 * switched off. At construction it puts a FixedSpeedScroller into ViewPager's private scroller
 * field by reflection. From then on, every animated page change uses that scroller's duration and
 * easing, and setDuration can change the duration later.
 */
package common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class VelocityViewPager extends ViewPager {
    private Field scrollerField = null;
    private FixedSpeedScroller scroller = null;
    private boolean scrollEnabled;

    public VelocityViewPager(Context context) {
        super(context);
        scrollEnabled = true;
        initScroller();
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = true;
        initScroller();
    }

    /**
     * 初始化Scroller
     */
    private void initScroller() {
        // The FixedSpeedScroller is created before the field lookup. If reflection fails, the
        // stack trace is printed, ViewPager keeps its own scroller, and setDuration still works
        // but has no visible effect.
        try {
            this.scroller = new FixedSpeedScroller(this.getContext());
            this.scrollerField = ViewPager.class.getDeclaredField("mScroller");
            this.scrollerField.setAccessible(true);
            this.scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置滚动时间
     */
    public void setDuration(int millis) {
        this.scroller.setDuration2(millis);
    }

    /**
     * 不可滑动时不处理触摸
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super means no swiping. canScrollHorizontally also
        // reports false, so enclosing views can take horizontal drags.
        return this.scrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return this.scrollEnabled && super.canScrollHorizontally(direction);
    }

    public void setCanScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * 滚动处理器
     */
    public static class FixedSpeedScroller extends Scroller {
        // 滚动一页需要的时间
        private int duration = 5000;
        // 动画路线
        private static final Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // The ease-out curve is (t-1)^5+1: 0 at t=0, 1 at t=1 and already 0.96875 at
                // t=0.5, so most of the distance is covered early.
                --t;
                return t * t * t * t * t + 1;
            }
        };

        public FixedSpeedScroller(Context context) {
            super(context, interpolator);
        }

        public void setDuration2(int duration) {
            this.duration = duration;
        }

        /**
         * The caller's duration is ignored in both overloads. Every page change takes
         * this.duration, which is 5000 ms unless setDuration changed it.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
