/*
 * Gives every item the same four offsets, read from a string-keyed map on each layout; the map is
 * held by reference, so later changes to it apply at the next layout.
 */
package common.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;

/**
 * Spacing around every item of a list, in pixels, given by side: "left_decoration",
 * "top_decoration", "right_decoration" and "bottom_decoration"; a side not in the map gets none.
 */
public class MapItemDecoration extends RecyclerView.ItemDecoration {

    private final Map<String, Integer> decorations;

    public MapItemDecoration(Map<String, Integer> decorations) {
        this.decorations = decorations;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rect.set takes left, top, right, bottom; a map of only top_decoration 8 gives (0, 8, 0,
        // 0) for every item, first and last included.
        outRect.set(get("left_decoration"), get("top_decoration"), get("right_decoration"), get("bottom_decoration"));
    }

    private int get(String side) {
        Integer value = decorations.get(side);
        // A missing key or a null value counts as 0; a null map throws NullPointerException here.
        return value != null ? value : 0;
    }
}
