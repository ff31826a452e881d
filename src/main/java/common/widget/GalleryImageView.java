/*
 * Shows a bitmap that can be zoomed and panned through a matrix, starting at fit-to-screen. The
 * displayed matrix is baseMatrix followed by suppMatrix, and every zoom and pan changes only
 * suppMatrix. After each zoom, constrainImageBounds moves the image so that it is centered on any
 * axis where it is smaller than the screen and leaves no gap at the edges where it is larger. The
 * Back key zooms a magnified image out to scale 1 before it is handled normally.
 */
package common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.velmeria.lmkit.debug.AppLogger;

public class GalleryImageView extends AppCompatImageView {

    /**
     * Either set by the caller or, when one of them is 0, taken from the first bitmap set; they
     * determine scaleRate and minScale.
     */
    private int imageWidth;
    private int imageHeight;
    private float scaleRate;

    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    protected Handler handler = new Handler();
    float baseScale = 0.0f;
    private final Matrix displayMatrix = new Matrix();
    // Temporary buffer used for getting the values out of a matrix.
    private final float[] matrixValues = new float[9];

    protected Bitmap bitmap = null;

    private int fixedWidth = -1;
    private int fixedHeight = -1;

    /**
     * zoomTo keeps every scale between these limits; minScale is recalculated whenever a matrix
     * value is read.
     */
    private float maxScale = 5;
    private float minScale = 0;

    /**
     * The screen size is read once at construction and used as the viewport for fitting and bounds
     * checks.
     */
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private int screenHeight = getResources().getDisplayMetrics().heightPixels;

    public GalleryImageView(Context context) {
        super(context);
        init();
    }

    /**
     * Fit-inside scale, for example a 1080 by 1920 screen and a 2160 by 1080 image give min(0.5,
     * 1.78), which is 0.5.
     */
    private void updateScaleRate() {
        scaleRate = Math.min((float) screenWidth / imageWidth, (float) screenHeight / imageHeight);
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Tracking the press lets onKeyUp check that it saw the whole key press before acting on
        // Back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Tell the framework to start tracking this event.
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {
            if (getScale() > 1.0f) {
                // If we're zoomed in, pressing Back jumps out to show the entire
                // image.
                zoomToCenter(1.0f);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The drawable has to be a BitmapDrawable or null, because of this cast.
        BitmapDrawable bmp = (BitmapDrawable) drawable;
        if (bmp != null && bmp.getBitmap() != null) {
            bitmap = bmp.getBitmap();
            if (imageWidth == 0 || imageHeight == 0) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                init();
            }
            AppLogger.d("dly", "w:" + imageWidth + " h:" + imageHeight, false);
            updateScaleRate();
            // Each new image starts at the fit scale, zoomed about the screen center.
            zoomTo(scaleRate, screenWidth / 2.0f, screenHeight / 2.0f);
        }
        super.setImageDrawable(drawable);

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            bitmap = bm;
            if (imageWidth == 0 || imageHeight == 0) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                init();
            }
            updateScaleRate();
            zoomTo(scaleRate, screenWidth / 2.0f, screenHeight / 2.0f);
        }
        super.setImageBitmap(bm);
    }

    /**
     * Layout requests are dropped, so changing the image or matrix never triggers a relayout.
     */
    @Override
    public void requestLayout() {

    }

    /**
     * For example, an 800-pixel-high image on a 1920-pixel screen is moved so that its top is at
     * 560, which centers it. A taller image with its top at 50 is moved up by 50.
     */
    protected void constrainImageBounds(boolean horizontal, boolean vertical) {
        if (bitmap == null)
            return;

        Matrix imageViewMatrix = getImageViewMatrix();
        float deltaX = 0, deltaY = 0;

        RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageViewMatrix.mapRect(bitmapRect);

        float bitmapHeight = bitmapRect.height();
        float bitmapWidth = bitmapRect.width();
        if (vertical) {
            if (bitmapHeight < screenHeight) {
                deltaY = (screenHeight - bitmapHeight) / 2 - bitmapRect.top;
            } else {
                if (bitmapRect.top > 0) {
                    deltaY = -bitmapRect.top;
                } else if (bitmapRect.bottom < screenHeight) {
                    deltaY = screenHeight - bitmapRect.bottom;
                }
            }
        }

        if (horizontal) {
            // 如果图片宽度没有超出屏幕，水平方向居中显示
            if (bitmapWidth < screenWidth) {
                deltaX = (screenWidth - bitmapWidth) / 2 - bitmapRect.left;
            } else {
                if (bitmapRect.left > 0) {
                    deltaX = -bitmapRect.left;
                } else if (bitmapRect.right < screenWidth) {
                    deltaX = screenWidth - bitmapRect.right;
                }
            }
        }
        this.translateBy(deltaX, deltaY);

    }

    private void init() {
        setScaleType(ImageView.ScaleType.MATRIX);
        setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reading any value also resets minScale to half the screen width divided by the image width.
     */
    protected float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        minScale = screenWidth / 2.0f / imageWidth;
        return matrixValues[whichValue];
    }

    protected float getMatrixScaleX(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    protected float getScale() {
        return getMatrixScaleX(suppMatrix);
    }

    protected Matrix getImageViewMatrix() {
        // The final matrix is computed as the concatentation of the base matrix
        // and the supplementary matrix.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        float oldScale = getScale();
        // The requested scale is clamped, and suppMatrix is then multiplied by the ratio of the
        // new to the old scale, about the given point. For example, going from scale 1 to 2 posts
        // a factor of 2.
        float newScale = (scale > maxScale) ? maxScale : ((scale < minScale) ? minScale : scale);

        if (Float.isNaN(newScale) || Float.isInfinite(newScale)) {
            return;
        }
        float consistScale = newScale / oldScale;

        suppMatrix.postScale(consistScale, consistScale, centerX, centerY);
        constrainImageBounds(true, true);
    }

    /**
     * Changes the scale linearly over targetDuration milliseconds by posting itself on the
     * handler. For example, going from 1 to 3 over 200 ms adds 0.01 per millisecond, so after 100
     * ms zoomTo is called with 2. The last step uses exactly the target duration, and zoomTo
     * clamps every step.
     */
    protected void animateZoom(final float targetZoom, final float centerX, final float centerY, final float targetDuration) {
        final float deltaPerMillisecond = (targetZoom - getScale()) / targetDuration;
        final float baseZoom = getScale();

        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long currTime = System.currentTimeMillis();
                float currDuration = Math.min(targetDuration, currTime - startTime);
                float nextZoom = baseZoom + (deltaPerMillisecond * currDuration);
                zoomTo(nextZoom, centerX, centerY);

                if (currDuration < targetDuration) {
                    handler.post(this);
                }

            }
        });
    }

    protected void zoomToCenter(float scale) {
        zoomTo(scale, getWidth() / 2.0f, getHeight() / 2.0f);
    }

    /**
     * Pans by moving only suppMatrix, then applies the combined matrix to the view.
     */
    public void translateBy(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }
}
