/*
 * Watches vertical drags inside a RelativeLayout and reports a long enough drag when the finger
 * lifts. onInterceptTouchEvent records the Y position at ACTION_DOWN and tracks it on ACTION_MOVE.
 * On ACTION_UP it compares the travel with a threshold computed once in the constructor and calls
 * the registered listener for a downward or upward glide. setBanMoveView switches the whole check
 * off.
 */
package chatroom.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * 支持滑动的Relativelayout,滑动超出一定阈值回调接口
 */

public class GlideRelativeLayout extends RelativeLayout {

    private float touchStartY;
    private float touchCurrentY;
    //屏幕高度的1/5
    private int glideThreshold;

    //是否禁止拦截touch事件
    private boolean banMoveView;

    public interface OnGestureGlideListener {
        /**
         * 手势下拉
         */
        void onGlideDown();

        /**
         * 手势上抬
         */
        void onGlideUp();
    }

    private OnGestureGlideListener glideListener;

    public GlideRelativeLayout(Context context) {
        this(context, null);
    }

    public GlideRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlideRelativeLayout(Context context, AttributeSet attrs, int defaultAttr) {
        super(context, attrs, defaultAttr);

        initThreshold();
    }

    private void initThreshold() {
        // Computed once per instance from the display height, e.g. 1920 px gives 384 px; nothing
        // recomputes it later.
        glideThreshold = ViewHelper.getDefaulDisplayHeight(getContext()) / 5;
    }

    public void setOnGestureGlideListener(OnGestureGlideListener listener) {
        glideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // With the ban set, the layout never intercepts, so children receive every event and no
        // glide is reported.
        if (banMoveView) {
            return false;
        }

        boolean handled = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:

                // The travel must be strictly greater than the threshold: with 384, a drag from Y
                // 100 to 600 (500 px) calls onGlideDown, while exactly 384 px calls nothing.
                if (touchCurrentY - touchStartY > 0 && Math.abs(touchCurrentY - touchStartY) > glideThreshold) {
                    if (glideListener != null) {
                        glideListener.onGlideDown();
                    }
                    handled = true;
                } else if (touchCurrentY - touchStartY < 0 && Math.abs(touchCurrentY - touchStartY) > glideThreshold) {
                    if (glideListener != null) {
                        glideListener.onGlideUp();
                    }
                    handled = true;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                touchCurrentY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchCurrentY = ev.getY();
                break;
        }
        // Returning true on ACTION_UP takes the event away from the child, which then gets
        // ACTION_CANCEL instead of the release.
        return handled || super.onInterceptTouchEvent(ev);
    }

    public void setBanMoveView(boolean ban) {
        banMoveView = ban;
    }
}
