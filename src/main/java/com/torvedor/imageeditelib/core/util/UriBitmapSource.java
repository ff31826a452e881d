/*
 * Decodes a bitmap straight from the file at a uri's path.
 */
package com.torvedor.imageeditelib.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * 本地文件图片.
 */
public class UriBitmapSource implements BitmapSource {

    private final Uri uri;

    public UriBitmapSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        // A uri without a path yields null instead of passing null to the decoder.
        return uri.getPath() == null ? null : BitmapFactory.decodeFile(uri.getPath(), options);
    }
}
