package com.torvedor.imageeditelib.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 可解码出位图的来源.
 */
public interface BitmapSource {

    /**
     * @return 位图; options.inJustDecodeBounds 为 true 时只填写尺寸并返回 null
     */
    Bitmap decode(BitmapFactory.Options options);
}
