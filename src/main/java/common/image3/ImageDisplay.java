/*
 * Gives one static entry point for showing an image in a RecyclingImageView. It fills in default
 * options when none are given, builds an ImageRequest from the URL and options, and passes it to
 * the shared loader, a FrescoImageLoader. Calls with a callback go through loadWithCallback, and
 * the rest go through load.
 */
package common.image3;

import android.content.Context;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public class ImageDisplay {

    /**
     * Created when the class loads; getLoader only recreates it if it is null.
     */
    private static ImageLoader loader = new FrescoImageLoader();

    private static ImageLoader getLoader() {
        if (loader == null)
            loader = new FrescoImageLoader();

        return loader;
    }


    public static void display(Context context, RecyclingImageView imageView, Object url, ImageOptions options) {
        display(context, imageView, url, options, null);
    }

    public static void display(Context context, RecyclingImageView imageView, Object url, ImageOptions options, ControllerListener<ImageInfo> callback) {

        // A null URL returns without touching the view, so the view keeps its earlier image.
        if (url == null)
            return;

        if (options == null) {
            // The default options show the same drawable while loading and on failure.
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            options = builder.build();
        }

        if (callback == null) {
            // Auto-play is taken from the options here, so the loader's own step that turns
            // auto-play on changes nothing for these requests.
            load(imageView, ImageRequest.of(url).setOptions(options).setAutoPlay(options.isAutoPlayAnimations()).setContext(context));
        } else {
            loadWithCallback(imageView, ImageRequest.of(url).setOptions(options).setAutoPlay(options.isAutoPlayAnimations()).setContext(context), callback);
        }
    }

    public static void load(RecyclingImageView imageView, ImageRequest request) {
        getLoader().load(imageView, request);
    }

    public static void loadWithCallback(RecyclingImageView imageView, ImageRequest request, ControllerListener<ImageInfo> callback) {
        // Only FrescoImageLoader supports callbacks; with any other loader this call does nothing.
        if (getLoader() instanceof FrescoImageLoader) {
            ((FrescoImageLoader) getLoader()).loadWithCallback(imageView, request, callback);
        }
    }

}
