/*
 * Returns one fixed offset per item, the same for every item including the last, so a gap also
 * follows the final item.
 */
package common.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space between the items of a list: below each item for a vertical list (orientation 1), to the
 * right of each item for a horizontal one (0).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int orientation;

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than 1 takes the horizontal branch; space 10 gives (0, 0, 0, 10)
        // when vertical and (0, 0, 10, 0) otherwise.
        if (orientation == 1) {
            outRect.set(0, 0, 0, space);
        } else {
            outRect.set(0, 0, space, 0);
        }
    }
}
