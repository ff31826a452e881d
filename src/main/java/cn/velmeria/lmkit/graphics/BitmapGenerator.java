/*
 * Decodes bitmaps through BitmapFactory and catches OutOfMemoryError, returning null, so callers
 * have a single null case for both an undecodable image and a lack of memory.
 */
package cn.velmeria.lmkit.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 解码图片, 内存不足时返回 null 而不抛出.
 */
public class BitmapGenerator {

    public static Bitmap decodeFile(String path) {
        return decodeFile(path, null);
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        try {
            // BitmapFactory itself returns null for a missing or unreadable file. options, such as
            // inSampleSize, are passed through unchanged.
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Resources resources, int resId) {
        try {
            return BitmapFactory.decodeResource(resources, resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
