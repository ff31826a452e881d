/*
 * Turns an ImageRequest into a Fresco controller and installs it on the view. A request with a
 * multi-URI list takes a branch that uses only the options and that list. Otherwise the single URI
 * is used, along with the auto-play flag, an optional low-resolution image shown first, and reuse
 * of the view's current controller. loadWithCallback follows the same route and also attaches a
 * listener for load events.
 */
package common.image3;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.image.ImageInfo;

public class FrescoImageLoader implements ImageLoader {

    @Override
    public void load(RecyclingImageView imageView, ImageRequest request) {

        PipelineDraweeControllerBuilder builder;
        // Any non-null list, even an empty one, selects this branch, and then the single URI, the
        // low-resolution URI and the auto-play flag are all ignored.
        if (request.getMultiUris() != null) {
            builder = FrescoHelper.convertOptionMultiUri(imageView, request.getOptions(), request.getMultiUris());
        } else {
            //如果未设置播放动画 但是请求参数是自动播放 默认设置为播放
            if (!request.isAutoPlay() && request.getOptions().isAutoPlayAnimations()) {
                // The options can only turn auto-play on: a request set to false with options set
                // to true becomes true, while a request set to true with options set to false
                // stays true. This writes into the request, so the caller's object changes too.
                request.setAutoPlay(true);
            }
            builder = FrescoHelper.convertOption(imageView, request.getUri(), request.getOptions(), request.isAutoPlay());

            if (request.getLowResUri() != null) {
                // The low-resolution image is shown while the main image loads.
                builder.setLowResImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(request.getLowResUri()));
            }
            // 复用已有的 controller
            if (imageView.getController() != null) {
                // Passing the view's existing controller lets Fresco reuse it instead of building
                // a new one for every bind.
                builder.setOldController(imageView.getController());
            }
        }
        // The view shows nothing new until this call; configuring the builder alone does not touch
        // it.
        imageView.setController(builder.build());
    }

    public void loadWithCallback(RecyclingImageView imageView, ImageRequest request, ControllerListener<ImageInfo> callback) {

        PipelineDraweeControllerBuilder builder;
        if (request.getMultiUris() != null) {
            builder = FrescoHelper.convertOptionMultiUri(imageView, request.getOptions(), request.getMultiUris());
            if (callback != null) {
                builder.setControllerListener(callback);
            }
        } else {
            //如果未设置播放动画 但是请求参数是自动播放 默认设置为播放
            if (!request.isAutoPlay() && request.getOptions().isAutoPlayAnimations()) {
                request.setAutoPlay(true);
            }

            builder = FrescoHelper.convertOption(imageView, request.getUri(), request.getOptions(), request.isAutoPlay());
            if (request.getLowResUri() != null) {
                builder.setLowResImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(request.getLowResUri()));
            }

            if (imageView.getController() != null) {
                builder.setOldController(imageView.getController());
            }
            // The callback is attached on the single-URI path here, and on the multi-URI path above.
            if (callback != null) {
                builder.setControllerListener(callback);
            }
        }
        imageView.setController(builder.build());
    }

}
