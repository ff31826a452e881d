/*
 * Decodes a bitmap from the app's assets, given a uri whose path names the asset file.
 */
package com.torvedor.imageeditelib.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * assets 中的图片, uri 形如 asset:///name.png.
 */
public class AssetBitmapSource implements BitmapSource {

    private final Context context;
    private final String path;

    public AssetBitmapSource(Context context, Uri uri) {
        this.context = context;
        String p = uri.getPath();
        this.path = p != null && p.startsWith("/") ? p.substring(1) : p;
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A missing or unreadable asset yields null, the same result the decoder gives for
            // undecodable data.
            return null;
        }
    }
}
