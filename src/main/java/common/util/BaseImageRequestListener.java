/*
 * Adapts the image controller's listener into no-op defaults that subclasses override as needed.
 * The final and intermediate image callbacks cast the untyped image object to ImageInfo and pass
 * it on to typed hooks.
 */
package common.util;

import android.graphics.drawable.Animatable;

public class BaseImageRequestListener implements com.facebook.drawee.controller.ControllerListener {
    @Override
    public void onFinalImageSet(String s, Object o, Animatable animatable) {
        // The cast expects the pipeline to deliver an ImageInfo; any other object type throws
        // ClassCastException here.
        onFinalImage(s, (com.facebook.imagepipeline.image.ImageInfo) o, animatable);
    }

    public void onFinalImage(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {

    }

    @Override
    public void onIntermediateImageSet(String s, Object o) {
        onIntermediateImage(s, (com.facebook.imagepipeline.image.ImageInfo) o);
    }

    public void onIntermediateImage(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo) {

    }

    @Override
    public void onIntermediateImageFailed(String s, Throwable throwable) {

    }

    @Override
    public void onFailure(String s, Throwable throwable) {

    }

    @Override
    public void onRelease(String s) {

    }

    @Override
    public void onSubmit(String s, Object o) {

    }
}
