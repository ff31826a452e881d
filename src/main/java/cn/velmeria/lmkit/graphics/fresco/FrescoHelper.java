/*
 * Turns ImageOptions into Fresco settings: hierarchy setup for placeholders, failure image, fade
 * and rounding; image requests with resize and post-processing; and a controller listener that
 * reports load end. It also reads Fresco's disk caches by uri, writes bitmaps into them,
 * prefetches or fetches decoded images with a callback, and clears caches. The convert methods set
 * up the view's hierarchy before building the controller builder they return, and the caller
 * attaches that builder to the view. Disk cache access uses a key built from the bare uri, so it
 * matches only entries stored under that plain request key.
 */
package cn.velmeria.lmkit.graphics.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ImageUtil;

/**
 * 把 ImageOptions 转为 Fresco 的请求与显示设置, 以及 Fresco 缓存的读写与清理.
 */
public class FrescoHelper {

    /**
     * 按参数设置 View 的占位图, 圆角与渐显, 返回加载 uri 的 controller builder.
     */
    public static PipelineDraweeControllerBuilder convertOption(RecyclingImageView imageView, Uri uri, ImageOptions options, boolean autoPlay) {
        // The hierarchy is set first, so placeholder and rounding apply even while the request is
        // being built.
        applyHierarchy(imageView, options);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // With a null uri the builder carries no request, and only the hierarchy and listener
        // settings take effect.
        if (uri != null) {
            builder.setImageRequest(getRequestBuilderFromOption(uri, options).build());
        }
        builder.setAutoPlayAnimations(autoPlay);
        addLoadEndListener(builder, options);
        return builder;
    }

    /**
     * 依次尝试多个 uri, 显示第一个能取到的.
     */
    public static PipelineDraweeControllerBuilder convertOptionMultiUri(RecyclingImageView imageView, ImageOptions options, List<Uri> uris) {
        applyHierarchy(imageView, options);
        // Every uri gets the same resize and post-processing. Fresco tries the requests in array
        // order, and an empty list gives an empty array.
        ImageRequest[] requests = new ImageRequest[uris.size()];
        for (int i = 0; i < uris.size(); i++) {
            requests[i] = getRequestBuilderFromOption(uris.get(i), options).build();
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setFirstAvailableImageRequests(requests);
        // Unlike convertOption, the autoplay flag comes from the options, and it is false when
        // options is null.
        builder.setAutoPlayAnimations(options != null && options.isAutoPlayAnimations());
        addLoadEndListener(builder, options);
        return builder;
    }

    /**
     * @return 带缩放, 模糊或灰度处理的请求
     */
    public static ImageRequestBuilder getRequestBuilderFromOption(Uri uri, final ImageOptions options) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (options == null) {
            return builder;
        }
        // Resize is set only when both sides are positive, so giving just one of them means no
        // resize.
        if (options.getResizeWidth() > 0 && options.getResizeHeight() > 0) {
            builder.setResizeOptions(new ResizeOptions(options.getResizeWidth(), options.getResizeHeight()));
        }
        if (options.isBlur()) {
            // The radius is clamped to 1..25, so 40 becomes 25 and 0 becomes 1. Blur takes
            // precedence, so grayscale is ignored when both are set.
            builder.setPostprocessor(new BlurPostProcessor(Math.max(1, Math.min(options.getBlurRadius(), 25)),
                    AppUtils.getContext()));
        } else if (options.isGrayscale()) {
            builder.setPostprocessor(new BasePostprocessor() {
                @Override
                public void process(Bitmap bitmap) {
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 turns the colour matrix into a luminance-only matrix, so each
                    // pixel becomes grey.
                    matrix.setSaturation(0);
                    Paint paint = new Paint();
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    // Draws the bitmap onto itself through the filter, which changes the pixels in
                    // place.
                    new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
                }
            });
        }
        return builder;
    }

    private static void applyHierarchy(RecyclingImageView imageView, ImageOptions options) {
        // The options are stored on the view before the early return, so the view's
        // getImageOptions is updated even when options is null or there is no hierarchy.
        imageView.setImageOptions(options);
        if (options == null || !imageView.hasHierarchy()) {
            return;
        }
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        // reset comes before the settings below, so everything this method sets is applied on top
        // of the reset hierarchy.
        if (options.isResetView()) {
            hierarchy.reset();
        }
        if (options.getImageResOnLoading() != 0) {
            hierarchy.setPlaceholderImage(options.getImageResOnLoading(), toScaleType(options.getLoadingImageScaleType()));
        }
        if (options.getImageResOnFail() != 0) {
            hierarchy.setFailureImage(options.getImageResOnFail(), toScaleType(options.getFailImageScaleType()));
        }
        // A negative duration leaves the hierarchy's current fade, and 0 turns fading off.
        if (options.getFadeDuration() >= 0) {
            hierarchy.setFadeDuration(options.getFadeDuration());
        }
        RoundingParams rounding = null;
        if (options.isRounded()) {
            // The order of choice is: Full gives a circle, then the four per-corner radii if
            // present, then one uniform radius.
            if (options.getRoundedType() == ImageOptions.RoundedType.Full) {
                rounding = RoundingParams.asCircle();
            } else if (options.getCornersRadii() != null) {
                float[] r = options.getCornersRadii();
                // The radii are read as top-left, top-right, bottom-right, bottom-left, and the
                // array needs at least four entries.
                rounding = RoundingParams.fromCornersRadii(r[0], r[1], r[2], r[3]);
            } else {
                rounding = RoundingParams.fromCornersRadius(options.getRoundedRadius());
            }
        } else if (options.getCornersRadii() != null) {
            float[] r = options.getCornersRadii();
            rounding = RoundingParams.fromCornersRadii(r[0], r[1], r[2], r[3]);
        }
        if (rounding != null) {
            if (options.getRoundedBorderWidth() > 0) {
                rounding.setBorder(options.getRoundedBorderColor(), options.getRoundedBorderWidth());
            }
            if (options.getOverlayColor() != 0) {
                // getOverlayColor is treated as a colour resource id and resolved through the
                // application context.
                rounding.setOverlayColor(AppUtils.getContext().getResources().getColor(options.getOverlayColor()));
            }
        }
        // Always called, with null when no rounding option applies, so rounding from an earlier
        // binding of this view is replaced.
        hierarchy.setRoundingParams(rounding);
    }

    private static ScalingUtils.ScaleType toScaleType(ImageView.ScaleType scaleType) {
        // Null and any type not listed, such as CENTER_CROP or MATRIX, map to CENTER_CROP.
        if (scaleType == null) {
            return ScalingUtils.ScaleType.CENTER_CROP;
        }
        switch (scaleType) {
            case FIT_CENTER:
                return ScalingUtils.ScaleType.FIT_CENTER;
            case FIT_XY:
                return ScalingUtils.ScaleType.FIT_XY;
            case FIT_START:
                return ScalingUtils.ScaleType.FIT_START;
            case FIT_END:
                return ScalingUtils.ScaleType.FIT_END;
            case CENTER:
                return ScalingUtils.ScaleType.CENTER;
            case CENTER_INSIDE:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            default:
                return ScalingUtils.ScaleType.CENTER_CROP;
        }
    }

    private static void addLoadEndListener(PipelineDraweeControllerBuilder builder, final ImageOptions options) {
        // Only onLoadEnd is reported here. getOnLoadEndCallback is not used on this path.
        if (options == null || options.onLoadEnd() == null) {
            return;
        }
        // This replaces any controller listener already set on the builder.
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, android.graphics.drawable.Animatable animatable) {
                // Success reports 0 with the final image size, or 0 x 0 when no info is given.
                options.onLoadEnd().onLoadEnd(0, imageInfo == null ? 0 : imageInfo.getWidth(),
                        imageInfo == null ? 0 : imageInfo.getHeight());
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                options.onLoadEnd().onLoadEnd(-1, 0, 0);
            }
        });
    }

    private static CacheKey cacheKey(Uri uri) {
        // The key comes from a plain request with no resize or post-processor and a null caller
        // context, so entries stored under other keys are not found.
        return DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
    }

    private static File cachedFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        CacheKey key = cacheKey(uri);
        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        // The main cache is checked before the small-image cache, and the first file-backed hit
        // wins.
        for (FileCache cache : new FileCache[]{factory.getMainFileCache(), factory.getSmallImageFileCache()}) {
            BinaryResource resource = cache.getResource(key);
            // Only file-backed resources have a path, so any other kind of resource is treated as
            // not cached.
            if (resource instanceof FileBinaryResource) {
                return ((FileBinaryResource) resource).getFile();
            }
        }
        return null;
    }

    /**
     * @return uri 在磁盘缓存中的文件路径, 未缓存时为 null
     */
    public static String getDiskCacheFilePath(Uri uri) {
        File file = cachedFile(uri);
        return file == null ? null : file.getPath();
    }

    public static Bitmap getBitmapFormDiskCache(Uri uri) {
        File file = cachedFile(uri);
        // The file is decoded at full size with no sampling. A failed decode gives null.
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 把位图以 PNG 写入 uri 对应的磁盘缓存.
     */
    public static void addBitmapToDiskCache(Uri uri, Bitmap bitmap) {
        if (uri == null || bitmap == null) {
            return;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        try {
            // The insert uses the same plain key that cachedFile reads. An IOException is
            // swallowed, so a failed write looks the same as a successful one to the caller.
            ImagePipelineFactory.getInstance().getMainFileCache().insert(cacheKey(uri), os -> bytes.writeTo(os));
        } catch (IOException ignored) {
        }
    }

    /**
     * @return 圆形位图
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        return ImageUtil.getRoundedBitmap(bitmap, 0f, 0);
    }

    public static void prefetchImageToDisk(String url, ImageOptions options) {
        // The data source is not kept and no callback is attached, so the caller cannot see when
        // the prefetch ends or whether it worked.
        Fresco.getImagePipeline().prefetchToDiskCache(getRequestBuilderFromOption(Uri.parse(url), options).build(), null);
    }

    /**
     * 取得 url 的位图, 在主线程回调.
     */
    public static void prefetchImageToDisk(final String url, ImageOptions options, final FrescoBitmapCallback callback) {
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(getRequestBuilderFromOption(Uri.parse(url), options).build(), null);
        // Callbacks run on the UI thread, directly when already on it.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (callback != null && bitmap != null) {
                    // The pipeline's bitmap stays valid only during this call, so a copy is handed
                    // out. ARGB_8888 is used when the config is null, and the copy is immutable.
                    callback.onSuccess(url, bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                if (callback != null) {
                    callback.onFailure(url, source.getFailureCause());
                }
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> source) {
                if (callback != null) {
                    callback.onCancel(url);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public static void clearBitmapCache() {
        // Clears only memory caches; disk entries stay.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public static void clearCaches() {
        // Clears memory and disk caches.
        Fresco.getImagePipeline().clearCaches();
    }

    public static void clearBitMapCacheByUri(Uri uri) {
        // Removes this uri from both the memory and disk caches.
        Fresco.getImagePipeline().evictFromCache(uri);
    }
}
