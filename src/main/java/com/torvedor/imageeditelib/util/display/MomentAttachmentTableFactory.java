/*
 * Converts dp to pixels: with density 2.75, 10 dp is 27.5, which rounds to 28 px.
 */
package com.torvedor.imageeditelib.util.display;

import android.content.Context;

/**
 * 尺寸换算.
 */
public class MomentAttachmentTableFactory {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
