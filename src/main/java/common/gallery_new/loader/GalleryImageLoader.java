/*
 * Turns a local file path into a file Uri and hands it to ImageDisplay with no Context, doing
 * nothing when the view is null. Full images and thumbnails take the same route and differ only in
 * the options the caller passes.
 */
package common.gallery_new.loader;

import android.net.Uri;

import java.io.File;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image3.ImageDisplay;

/**
 * 统一加载图片
 *
 */
public class GalleryImageLoader {

    public static void displayImage(String path, RecyclingImageView imageView, ImageOptions options) {

        if (imageView == null)
            return;

        ImageDisplay.display(null, imageView, toFileUri(path), options);

    }

    public static void displayThumbnail(String path, RecyclingImageView imageView, ImageOptions options) {

        if (imageView == null)
            return;

        ImageDisplay.display(null, imageView, toFileUri(path), options);

    }

    public static Uri toFileUri(String path){
        return Uri.fromFile(new File(path));
    }
}
