/*
 * Shows a moment image: MomentApi.getThemeUrl turns the image id into a URL, which is parsed into
 * a Uri and handed to ImageDisplay with the caller's options. A null image view returns before any
 * URL is built.
 */
package moment.image;

import android.net.Uri;

import api.request.MomentApi;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image3.ImageDisplay;

public class MomentImageLoader {

    public static void loadMomentImage(String momentImageId, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        // The first display argument is passed as null, and the options go through unchanged.
        ImageDisplay.display(null, imageView, buildImageUri(momentImageId), options);
    }

    private static Uri buildImageUri(String momentImageId) {
        return Uri.parse(MomentApi.getThemeUrl(momentImageId));
    }

}
