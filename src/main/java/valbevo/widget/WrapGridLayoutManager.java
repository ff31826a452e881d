/*
 * Grid layout manager that catches an IndexOutOfBoundsException thrown while laying out children
 * and logs it instead of letting it propagate.
 */
package valbevo.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.velmeria.lmkit.debug.AppLogger;

public class WrapGridLayoutManager extends GridLayoutManager {

    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, that layout pass ends early; the message is logged under
        // the ValbeVo tag and the stack trace is printed.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // log the layout failure instead of letting it crash
            AppLogger.e("ValbeVo", "WrapGridLayoutManager IndexOutOfBoundsException message:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
