/*
 * Loads a task image into a recycling image view from a URL string. TaskApi.buildMedalKey turns
 * the string into a key, with the flag set only on the thumbnail path. The key is parsed as a Uri
 * and passed to ImageDisplay. A null image view returns before any work.
 */
package task.image;

import android.net.Uri;

import api.request.TaskApi;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image3.ImageDisplay;

public class ImageUrlLoader {
    public static void loadImage(String url, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }

        Uri uri = buildUri(url);
        ImageDisplay.display(null, imageView, uri, options);
    }

    public static void loadThumbnail(String url, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }

        Uri uri = buildThumbUri(url);
        ImageDisplay.display(null, imageView, uri, options);
    }

    private static Uri buildUri(String url) {
        // Passes false here, while buildThumbUri passes true for the same string.
        return Uri.parse(TaskApi.buildMedalKey(url, false));
    }

    private static Uri buildThumbUri(String url) {
        return Uri.parse(TaskApi.buildMedalKey(url, true));
    }
}
