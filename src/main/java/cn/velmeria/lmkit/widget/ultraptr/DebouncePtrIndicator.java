/*
 * Holds back small downward drags until the drag has moved past the touch slop. onPressDown clears
 * a running total of vertical movement and setOffset adds each step to it. getOffsetY then reports
 * upward offsets at once, but downward offsets only after that total reaches the slop.
 */
package cn.velmeria.lmkit.widget.ultraptr;

import android.view.ViewConfiguration;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.widget.ultraptr.indicator.PtrIndicator;

public class DebouncePtrIndicator extends PtrIndicator {

    private int mDebounce;
    private float mTotalOffsetY;

    {
        mDebounce = ViewConfiguration.get(AppUtils.getContext()).getScaledTouchSlop();
    }

    @Override
    public void onPressDown(float x, float y) {
        super.onPressDown(x, y);
        mTotalOffsetY = 0;
    }

    @Override
    protected void setOffset(float x, float y) {
        super.setOffset(x, y);
        mTotalOffsetY += y;
    }

    @Override
    public float getOffsetY() {
        // Because the total is signed, up and down moves cancel out. For example, with a slop of
        // 8, moves of +3 and +3 give 6 and report 0, and a third +3 gives 9 and reports the real
        // offset.
        return (super.getOffsetY() < 0 || mTotalOffsetY >= mDebounce) ? super.getOffsetY() : 0;
    }
}
