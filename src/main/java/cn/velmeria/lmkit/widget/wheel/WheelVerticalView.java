/*
 * Vertical wheel that keeps five reusable slot views stacked by translation, with the current item
 * in the middle slot. Every rebuild asks the adapter for each slot's item, passing in the old view
 * for reuse. It then sets visibility, position and fading from the shared offset.
 */
package cn.velmeria.lmkit.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 竖直滚轮: 同时显示 5 项, 当前项在中间.
 */
public class WheelVerticalView extends AbstractWheel {

    private final View[] itemViews = new View[VISIBLE_ITEMS];
    private int itemHeight;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getScrollDelta(float dx, float dy) {
        return dy;
    }

    @Override
    protected int getItemSize() {
        // Cached until the size changes: a 400px tall wheel gives 80px items, and before layout a
        // 40dp fallback is used.
        if (itemHeight == 0) {
            itemHeight = getHeight() > 0 ? getHeight() / VISIBLE_ITEMS
                    : (int) (40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = 0;
        // Posted so the slots are placed again with the new item height after this layout callback
        // rather than during it.
        post(this::rebuildItems);
    }

    @Override
    protected void rebuildItems() {
        int size = getItemSize();
        int half = VISIBLE_ITEMS / 2;
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            View old = itemViews[i];
            View view = obtainItem(currentItem - half + i, old);
            if (view != old) {
                if (old != null) {
                    removeView(old);
                }
                if (view != null) {
                    // A view can have only one parent, so a view returned while attached elsewhere
                    // is detached first.
                    if (view.getParent() != null) {
                        ((android.view.ViewGroup) view.getParent()).removeView(view);
                    }
                    addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size, Gravity.TOP));
                }
                itemViews[i] = view;
            } else if (view != null && view.getLayoutParams() != null && view.getLayoutParams().height != size) {
                view.getLayoutParams().height = size;
                view.requestLayout();
            }
            if (view != null) {
                // Padding slots beyond either end keep their place but are hidden.
                view.setVisibility(currentItem - half + i >= 0 && currentItem - half + i < getItemsCount() ? VISIBLE : INVISIBLE);
                view.setTranslationY(i * size + scrollingOffset);
                // Distance from the centre slot in items: slot 0 with no offset is 2 items away
                // and gets alpha 0.4, and the floor is 0.3.
                float distance = Math.abs(i * size + scrollingOffset - half * size) / (float) Math.max(size, 1);
                view.setAlpha(Math.max(0.3f, 1f - distance * 0.3f));
            }
        }
        invalidate();
    }
}
