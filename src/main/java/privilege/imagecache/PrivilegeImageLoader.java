/*
 * Static entry points for bubble images. displayIcon shows an icon from its server URI through
 * ImageDisplay. loadDirectionalImage turns an id and a direction into a string key and passes it
 * to one shared PrivilegeImageWorker, and the bitmap reaches the caller only through the callback.
 */
package privilege.imagecache;

import android.graphics.Bitmap;
import android.net.Uri;

import api.request.VisitorApi;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image3.ImageDisplay;

public class PrivilegeImageLoader {
    private static PrivilegeImageWorker worker;

    public static void displayIcon(int iconId, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        Uri imageUri = getIconUri(iconId);
        ImageDisplay.display(null, imageView, imageUri, options);
    }

    public static void loadDirectionalImage(int iconId, int direction, Callback<Bitmap> onLoadEnd) {
        String bubbleKey = convertBubbleKey(iconId, direction);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // No view is bound to this load, so onLoadEnd is the only way the bitmap is delivered.
        builder.isIgnoreImageView(true);
        builder.onLoadEndCallback(onLoadEnd);
        getWorker().loadImage(bubbleKey, null, builder.build());
    }

    // 0: 右，1: 左，其他: 默认
    private static String convertBubbleKey(int id, int direction) {
        // For id 7 and direction 1 the key is "7_1_l", and that key is what the worker and its
        // disk cache receive.
        if (direction == 0) {
            return id + "_1_r";
        } else if (direction == 1) {
            return id + "_1_l";
        } else {
            return id + "_1_d";
        }
    }

    private static PrivilegeImageWorker getWorker() {
        // The worker is created on first use and reused by every later call, so all directional
        // loads share its memory and disk caches.
        if (worker == null) {
            worker = new PrivilegeImageWorker();
        }
        return worker;
    }

    private static Uri getIconUri(int iconId) {
        // The id is turned into a decimal string before VisitorApi builds the path.
        return Uri.parse(VisitorApi.getBubblePath("" + iconId));
    }

}
