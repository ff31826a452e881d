/*
 * Fits a box of a given height-to-width ratio inside a maximum size and writes the result into a
 * Point.
 */
package preview.scaling;

import android.graphics.Point;

/**
 * 缩略图尺寸计算.
 */
public class ScaleHelper {

    /**
     * 按高宽比 (高 / 宽) 求不超过 maxWidth x maxHeight 的最大尺寸, 写入 out; 比例无效时取最大尺寸.
     */
    public static void computeScaledSize(float heightPerWidth, int maxWidth, int maxHeight, Point out) {
        // NaN needs its own check because NaN <= 0 is false; any such invalid ratio returns the
        // full maximum box.
        if (heightPerWidth <= 0 || Float.isInfinite(heightPerWidth) || Float.isNaN(heightPerWidth)) {
            out.set(maxWidth, maxHeight);
            return;
        }
        int width = maxWidth;
        // Tries full width first: ratio 0.5 in 200x300 gives 200x100, which fits.
        int height = Math.round(width * heightPerWidth);
        if (height > maxHeight) {
            height = maxHeight;
            // Otherwise height is capped: ratio 2 in 200x300 gives height 400, so height becomes
            // 300 and width 150.
            width = Math.round(height / heightPerWidth);
        }
        // Each side is at least 1: ratio 0.001 at width 200 rounds a height of 0.2 to 0, which
        // becomes 1.
        out.set(Math.max(width, 1), Math.max(height, 1));
    }
}
