/*
 * Three entry points that all return the same file-scheme Uri built from the file's path, so
 * callers may use whichever name.
 */
package common.file;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The Uri that hands a local file to another screen or app (crop, install, share).
 */
public class FileUriHelper {

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static Uri getFileUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, file);
    }
}
