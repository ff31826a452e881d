/*
 * Converts a view's on-screen position and size into a Rect, optionally shifted, for use by
 * preview animations.
 */
package preview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * 预览动画用到的位置计算.
 */
public class PreviewAnimator {

    /**
     * 把 view 在屏幕上的区域写入 rect; view 为空时 rect 清空.
     */
    public static void captureViewBounds(View view, Rect rect) {
        captureViewBoundsWithOffset(view, rect, null);
    }

    public static void captureViewBoundsWithOffset(View view, Rect rect, Point offset) {
        if (view == null) {
            // A null view empties rect and ignores offset; rect itself must not be null.
            rect.setEmpty();
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example: a 100x50 view at screen (10, 200) gives (10, 200, 110, 250); an offset of (0,
        // -24) then makes it (10, 176, 110, 226).
        rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        if (offset != null) {
            rect.offset(offset.x, offset.y);
        }
    }
}
