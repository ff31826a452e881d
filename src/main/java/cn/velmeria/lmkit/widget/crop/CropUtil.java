/*
 * Helpers for crop handling: one turns a picked image Uri into a local File, and one closes a
 * Closeable without forcing the caller to handle IOException.
 */
package cn.velmeria.lmkit.widget.crop;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 裁剪用到的文件工具.
 */
public class CropUtil {

    public static void closeSilently(Closeable closeable) {
        // Null is accepted and ignored, so a caller can pass a stream that was never opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * @return uri 对应的本地文件, 取不到时为 null
     */
    public static File getFromMediaUri(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Reads the media DATA column. Try-with-resources closes the cursor on every exit and
            // skips the close when the query returned null. Runtime failures from the provider are
            // swallowed and lead to null.
            try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        return new File(path);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        // Reached for other schemes, an empty cursor, a null path or a failed query.
        return null;
    }
}
