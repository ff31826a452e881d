/*
 * Extends RecyclingImageView with pinch zoom, drag and double-tap zoom. All of these are kept in
 * one matrix that onDraw applies before the drawee draws. Gesture detectors change the matrix,
 * then checkBounds recomputes where the image lies and shifts it back so it stays centred or
 * edge-aligned. The image's fit-centre rectangle comes from the size passed to update, so that
 * must be called after loading. The zoom level is read from the matrix's x scale, which is valid
 * because only uniform scales and translations are ever applied.
 */
package cn.velmeria.lmkit.graphics.fresco.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

/**
 * 可双指缩放, 拖动和双击缩放的图片 View. 加载完成后以 {@link #update(int, int)} 告知图片尺寸.
 */
public class PhotoDraweeView extends RecyclingImageView {

    /**
     * Zoom is kept between MIN_SCALE and MAX_SCALE, relative to the unzoomed view.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Holds only uniform scales and translations, applied on top of what the drawee draws
     * normally.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * A reused buffer, overwritten on every getDisplayRect call.
     */
    private final RectF displayRect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnViewTapListener onViewTapListener;
    private OnPhotoTapListener onPhotoTapListener;
    /**
     * The image size in pixels, 0 until update is called. Until then the whole view counts as the
     * image.
     */
    private int imageWidth;
    private int imageHeight;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The new total scale is clamped, and the step factor is recomputed from it. For
                // example, at scale 2.5 with a pinch factor of 1.5, the target is min(3, 3.75) =
                // 3, so the applied factor is 1.2.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the minimum scale dragging does nothing, yet the event is still consumed.
                if (getScale() > MIN_SCALE) {
                    drawMatrix.postTranslate(-distanceX, -distanceY);
                    checkBounds();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    // The view tap fires on every confirmed single tap, before the photo-tap check
                    // and wherever the tap lands.
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                RectF rect = getDisplayRect();
                if (onPhotoTapListener != null && rect.contains(e.getX(), e.getY())) {
                    onPhotoTapListener.onPhotoTap(PhotoDraweeView.this,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on a zoomed view resets to scale 1. Otherwise it doubles the scale
                // around the tap point.
                if (getScale() > MIN_SCALE) {
                    drawMatrix.reset();
                } else {
                    drawMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                checkBounds();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    /**
     * 图片尺寸变化 (加载完成) 后重置缩放.
     */
    public void update(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // Drops any zoom and pan, since the old matrix was set up for the previous image.
        drawMatrix.reset();
        invalidate();
    }

    private float getScale() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        // Reading MSCALE_X alone works because x and y are always scaled by the same factor.
        return values[Matrix.MSCALE_X];
    }

    /**
     * @return 缩放后图片在 View 中的区域
     */
    private RectF getDisplayRect() {
        float width = getWidth();
        float height = getHeight();
        if (imageWidth > 0 && imageHeight > 0 && width > 0 && height > 0) {
            // Fits the image inside the view at its aspect ratio and centres it. For a 1000x800
            // view and a 500x500 image, fit is 1.6, which gives the rect (100, 0, 900, 800).
            float fit = Math.min(width / imageWidth, height / imageHeight);
            float w = imageWidth * fit;
            float h = imageHeight * fit;
            displayRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        } else {
            displayRect.set(0, 0, width, height);
        }
        // The zoom and pan are then applied, giving where the image is drawn right now.
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * 不让图片被拖出 View.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        float dx = 0;
        float dy = 0;
        // On each axis, an image smaller than the view is centred. A larger one has any gap at the
        // left or right edge closed. With a view 1000 wide and a rect 800 wide at left 50, dx is
        // 100 - 50 = 50.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
        // Always redraws, because the gesture that called this has already changed the matrix.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors get every event, so pinch and tap or drag gestures are tracked together.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed, the parent may not intercept touches, so drags pan the image instead
            // of scrolling a containing view.
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // Falls back to the drawee's own handling only when neither detector consumed the event.
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the zoom matrix from leaking into anything drawn after this view.
        int count = canvas.save();
        canvas.concat(drawMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
