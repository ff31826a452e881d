/*
 * Lets the user pick one image from the gallery and crop it to the visible screen size, then
 * caches the result. openPicker names the crop output after the current time in milliseconds.
 * onSelectResult accepts only an OK result with request code 20088, then reads the output Uri
 * back. cropAndCache runs on a common thread. It stores the full bitmap through the emoticon
 * worker (disk, plain name) and a 200×200 thumbnail through the picture worker (memory and disk,
 * "_s"). It then sends message 40060025 with the file name.
 */
package message.emoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.widget.crop.CropUtil;

import common.gallery_new.GalleryBuilder;
import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class ImagePicker {

    public static void openPicker(Activity activity) {
        if (activity == null) {
            return;
        }
        // A millisecond timestamp as the file name gives each pick its own file.
        Uri uri = Uri.fromFile(new File(StoragePaths.getChatBackgroundPath() + System.currentTimeMillis()));
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The scale factor is 1.0, so the crop target matches the visible frame: a 1080×1920 frame
        // gives the rect (0, 0, 1080, 1920).
        Rect targetRect = new Rect(0, 0, (int) (1.0 * rect.width()), (int) (1.0 * rect.height()));

        // One image, no multi-select, with the cropped output written to the Uri above.
        GalleryBuilder.newBuilder()
                .setSelectedPaths(new ArrayList<String>())
                .setMaxCount(1)
                .setCropOutput(uri, targetRect, rect)
                .setMultiSelect(false)
                .start(activity);
    }

    public static void onSelectResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);
        // Cancelled or failed picks are ignored before the request code is examined.
        if (activity == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            case 20088:
                if (data == null) {
                    return;
                }
                // The crop output Uri is read from the returned intent, not from the one built in
                // openPicker.
                Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                ImagePicker.cropAndCache(uri);
            default:
                break;
        }
    }

    public static void cropAndCache(final Uri uri) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Decoding happens off the UI thread; if the Uri resolves to no file, nothing is
                // cached or sent.
                File file = CropUtil.getFromMediaUri(AppUtils.getContext().getContentResolver(), uri);
                if (file != null) {
                    Bitmap bitmap = BitmapGenerator.decodeFile(file.getPath());
                    ImageCacheManager.cacheEmoticon(file.getName(), bitmap);
                    // ThumbnailUtils scales and center-crops to exactly 200×200, whatever the
                    // source aspect ratio.
                    Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                    ImageCacheManager.cachePicture(file.getName(), thumb);
                    // Sent after both caches are written, so receivers can load by this name.
                    MessageProxy.sendMessage(40060025, file.getName());
                }
            }
        });
    }
}
