/*
 * Resolves image locations: it looks up a content uri's file path in the media store, or prefixes
 * a bare path with a file scheme.
 */
package com.torvedor.imageeditelib.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把图片 uri 转为本地文件路径.
 */
public class UriUtils {

    /**
     * @return content uri 对应的文件路径, 取不到时为 null
     */
    public static String getFilePath(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Runtime exceptions from the query are swallowed, so a failed lookup also ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // Only the first row is read; a null cursor or an empty result falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /**
     * @return 没有 scheme 的路径补上 file:// 前缀
     */
    public static String getFilePath(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return "file://" + (path.startsWith("/") ? path : "/" + path);
    }
}
