/*
 * A ViewPager whose touch handling can be switched off with setOnTouchable. While enabled, it adds
 * up the absolute horizontal and vertical movement since the last down. It takes over the gesture
 * once both sums exceed 5 px, and otherwise leaves the decision to the normal ViewPager logic.
 * While disabled, it never intercepts and swallows its own touch events, so pages cannot be
 * swiped.
 */
package common.widget.inputbox;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * @Description:
 *      可禁用触摸的ViewPager
 */
public class MessageViewPager extends ViewPager {

    private float totalDy;
    private boolean touchEnabled;
    private float lastX;
    private float lastY;
    private float totalDx;
    public MessageViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {
        touchEnabled = true;
    }

    public void setOnTouchable(boolean canTouch) {
        touchEnabled = canTouch;
    }

    /**
     *  横向和纵向累计位移都超过阈值时拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (touchEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    totalDy = 0;
                    totalDx = 0;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curX = ev.getX();
                    float curY = ev.getY();
                    totalDx += Math.abs(curX - lastX);
                    totalDy += Math.abs(curY - lastY);
                    lastX = curX;
                    lastY = curY;
                    // Both axes must pass: totalDx 12 with totalDy 3 does not intercept here,
                    // though the superclass may still claim a mostly horizontal drag.
                    if (totalDx > 5 && totalDy > 5) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            return super.onTouchEvent(ev);
        } else {
            // Returning true consumes the event without paging.
            return true;
        }
    }
}
