/*
 * Grabs the current frame of a GIF file and writes it as a JPEG to a given path, reporting the
 * outcome through ExportCallback. The GIF is decoded on the calling thread, and only the save runs
 * on Dispatcher's common thread. The result of a save therefore arrives on that thread, while
 * early failures come back on the caller's thread.
 */
package moment.data;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.widget.crop.CropUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class ImageExporter {
    public interface ExportCallback {
        void onResult(boolean success, String path);
    }

    public static void exportGifFrame(String gifPath, final String outputPath, final ExportCallback callback) {
        // Without a callback nothing is done at all, not even decoding.
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(gifPath) || TextUtils.isEmpty(outputPath)) {
            callback.onResult(false, null);
            return;
        }
        // Only a path ending in lower-case ".gif" passes; ".GIF" is reported as a failure.
        if (!gifPath.endsWith(".gif")) {
            callback.onResult(false, null);
            return;
        }

        Bitmap bmp = null;
        try {
            GifDrawable gifDrawable = new GifDrawableBuilder().from(gifPath).build();
            // An IOException leaves bmp null, which the check below reports as a failure.
            bmp = gifDrawable.getCurrentFrame();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bmp == null) {
            callback.onResult(false, null);
            return;
        }
        final Bitmap pic = bmp;
        
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                saveBitmap(outputPath, pic, callback);
            }
        });
    }

    /**
     * Opens the file Uri through the ContentResolver and writes JPEG at quality 100; the stream is
     * closed in finally whether or not compression ran.
     */
    public static void saveBitmap(String path, Bitmap bitmap, ExportCallback callback) {
        Uri source = Uri.fromFile(new File(path));
        if (source != null) {
            OutputStream stream = null;
            try {
                stream = AppUtils.getContext().getContentResolver().openOutputStream(source);
                if (stream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
                callback.onResult(true, path);
            } catch (IOException e) {
                callback.onResult(false, null);
            } finally {
                CropUtil.closeSilently(stream);
            }
        } else {
            callback.onResult(false, null);
        }
        // The bitmap is recycled on every path, including failures, so callers must not use it
        // after this call.
        bitmap.recycle();
    }
}
