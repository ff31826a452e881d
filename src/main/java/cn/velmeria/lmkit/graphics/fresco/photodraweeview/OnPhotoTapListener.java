/*
 * Listener for a single tap inside the displayed image, given as a position relative to the image.
 */
package cn.velmeria.lmkit.graphics.fresco.photodraweeview;

import android.view.View;

/**
 * 单击图片区域, x 与 y 为在图片中的相对位置 (0-1).
 */
public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
