/*
 * Applies the rounding settings from ImageOptions to a bitmap through ImageUtil.
 */
package cn.velmeria.lmkit.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.velmeria.lmkit.utils.ImageUtil;

/**
 * 按 ImageOptions 处理位图.
 */
public class ImageHelper {

    /**
     * 参数要求圆角时返回圆角 (或圆形) 位图, 否则返回原图.
     */
    public static Bitmap roundedIfNeeded(Resources resources, Bitmap bitmap, ImageOptions options) {
        // A null bitmap or null options are returned as they are, as is any bitmap when rounding
        // is off.
        if (bitmap == null || options == null || !options.isRounded()) {
            return bitmap;
        }
        // For Full, roundedRadius is ignored and 0 is passed on. The float border width is cut to
        // an int, so 2.7 becomes 2.
        float radius = options.getRoundedType() == ImageOptions.RoundedType.Full ? 0f : options.getRoundedRadius();
        return ImageUtil.getRoundedBitmap(bitmap, radius, (int) options.getRoundedBorderWidth());
    }
}
