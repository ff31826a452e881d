/*
 * Copies a raw image resource into the external cache directory so it can be used by file path,
 * and reuses that copy while its byte count matches the resource's. The static file name is shared
 * by all calls: a non-null iconName replaces it, and later calls without a name keep using the
 * last one given. A separate method downloads a URL into the same directory and returns the saved
 * path, or an empty string on failure.
 */
package share;

import android.content.Context;
import android.content.res.Resources;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.network.http.Http;

import common.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppIconCache {
    /**
     * Starts as the app's version name followed by "app_icon.png"; getOrCreateIconFile can
     * overwrite it for the rest of the process.
     */
    private static String iconFileName = PackageHelper.getVersionName(AppUtils.getContext()) + "app_icon.png";

    public static String downloadToCache(String url) {
        // The file is named after the current epoch second, so two downloads in the same second
        // use the same path.
        File tf = new File(StoragePaths.getExternalCachePath(), String.valueOf(System.currentTimeMillis() / 1000));
        if (Http.getFile(url, tf.getAbsolutePath(), null)) {
            return tf.getAbsolutePath();
        } else
            return "";
    }

    public static String getOrCreateIconFile(Context context, int applogo, String iconName) {
        if (iconName != null) {
            iconFileName = iconName;
        }
        File file = new File(StoragePaths.getExternalCachePath());
        File iconFile = new File(file.getAbsolutePath(), iconFileName);
        if (iconFile.exists()) {
            InputStream inputStream = null;
            long fileLength = 0;
            try {
                inputStream = new FileInputStream(iconFile);
                // The stream's available() is taken as the file length; it stays 0 if opening or
                // reading fails.
                fileLength = inputStream.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // the cached icon is reused only while its size matches the raw resource
            if (fileLength == getRawResourceSize(context, applogo)) {
                return file.getAbsolutePath() + File.separator + iconFileName;
            }
            // A size mismatch deletes the stale copy and returns null, so only the next call
            // writes a fresh copy.
            iconFile.delete();
            return null;
        }

        FileOutputStream output = null;
        InputStream inputStream = null;
        try {
            output = new FileOutputStream(iconFile);
            inputStream = context.getResources().openRawResource(applogo);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // Copies in 1024-byte chunks until read returns 0 or -1.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
            return file.getAbsolutePath() + File.separator + iconFileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when an exception interrupted the copy; a partly written file may remain
        // and is then checked by size on the next call.
        return null;

    }

    /**
     * Returns available() on the raw resource stream as its size, or 0 when the resource is
     * missing or reading fails.
     */
    public static long getRawResourceSize(Context context, int icon) {
        InputStream inStream = null;
        try {
            inStream = context.getResources().openRawResource(icon);
            long len = inStream.available();
            return len;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
