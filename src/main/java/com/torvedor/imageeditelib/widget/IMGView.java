/*
 * Interactive image editor view: touches add doodle or mosaic strokes, text items are appended,
 * and clip mode rotates the image in 90 degree steps. All edits are kept in image pixel
 * coordinates. A matrix rebuilt on each draw fits and rotates the image into the view, and its
 * inverse turns touch points back into image space. drawContent paints both the screen and the
 * full-size result from getBitmap, and confirmClip bakes the edits into a new rotated image.
 */
package com.torvedor.imageeditelib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.torvedor.imageeditelib.core.edit.EditMode;
import com.torvedor.imageeditelib.core.edit.MosaicMode;
import com.torvedor.imageeditelib.core.text.JsonParams;

/**
 * 图片编辑视图: 涂鸦, 马赛克 (方块或模糊), 文字, 以及裁剪模式下的旋转. 笔画按图片坐标保存,
 * {@link #getBitmap()} 以原图尺寸合成结果.
 */
public class IMGView extends View {

    /**
     * Host callbacks; the undo and reset flags are pushed whenever the edit lists, the mode or the
     * rotation change.
     */
    public interface OnCancelSwitchListener {
        /**
         * 单击图片, 切换操作栏的显示.
         */
        void toggleOptions();

        void updateUndo(Boolean canUndo);

        void updateClipReset(Boolean canReset);
    }

    /**
     * One freehand stroke whose path is in image coordinates; color applies to doodles and mosaic
     * to mosaic strokes, and width is in image pixels.
     */
    private static class Stroke {
        final Path path = new Path();
        int color;
        MosaicMode mosaic;
        float width;
    }

    /**
     * Screen pixels a touch may drift on either axis and still count as a tap.
     */
    private static final float TAP_SLOP = 10f;

    private Bitmap image;
    /**
     * Lazily built full-size pixelated and blurred copies of image, used as shaders for mosaic
     * strokes and dropped whenever image is replaced.
     */
    private Bitmap mosaicBitmap;
    private Bitmap blurBitmap;
    /**
     * Kept in insertion order; undo removes the last entry.
     */
    private final List<Stroke> doodles = new ArrayList<>();
    private final List<Stroke> mosaics = new ArrayList<>();
    private final List<JsonParams> texts = new ArrayList<>();
    private EditMode mode = EditMode.NONE;
    private MosaicMode mosaicMode = MosaicMode.MOSAICNOMAL;
    private int penColor = Color.RED;
    /**
     * Pending clip rotation in degrees, always 0, 90, 180 or 270.
     */
    private int clipRotation;
    private OnCancelSwitchListener listener;
    /**
     * Maps image pixels to view pixels; inverse maps touches back.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * The stroke under the finger, non-null only between a drawing down and its up or cancel.
     */
    private Stroke current;
    private float downX;
    private float downY;
    private boolean moved;

    public IMGView(Context context) {
        super(context);
    }

    public void setOnCancelSwitchListener(OnCancelSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Strokes and texts are kept, but the mosaic caches derive from the old image and must be
     * rebuilt.
     */
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        mosaicBitmap = null;
        blurBitmap = null;
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return image;
    }

    public EditMode getMode() {
        return mode;
    }

    /**
     * Leaving clip mode for any other mode discards the pending rotation; the undo flag is
     * refreshed because it depends on the mode.
     */
    public void setMode(EditMode mode) {
        this.mode = mode;
        if (mode != EditMode.CLIP) {
            clipRotation = 0;
        }
        notifyUndo();
        invalidate();
    }

    public void setMode(EditMode mode, MosaicMode mosaicMode) {
        this.mosaicMode = mosaicMode;
        setMode(mode);
    }

    public MosaicMode getMosicaMode() {
        return mosaicMode;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    /**
     * Null items and empty text are ignored; texts are stacked in the order they are added.
     */
    public void addItem(JsonParams item) {
        if (item != null && item.getText() != null && item.getText().length() > 0) {
            texts.add(item);
            invalidate();
        }
    }

    /**
     * Does nothing on an empty list; otherwise it drops the newest doodle and refreshes the undo
     * flag.
     */
    public void undoDoodle() {
        if (!doodles.isEmpty()) {
            doodles.remove(doodles.size() - 1);
            notifyUndo();
            invalidate();
        }
    }

    public void undoMosaic() {
        if (!mosaics.isEmpty()) {
            mosaics.remove(mosaics.size() - 1);
            notifyUndo();
            invalidate();
        }
    }

    /**
     * Cycles 0, 90, 180, 270 and back to 0; reset is reported available for any nonzero angle.
     */
    public void rotateClip() {
        clipRotation = (clipRotation + 90) % 360;
        notifyClipReset();
        invalidate();
    }

    public void resetClip() {
        clipRotation = 0;
        notifyClipReset();
        invalidate();
    }

    /**
     * Unlike resetClip this also leaves clip mode, but only if clip mode was active.
     */
    public void cancelClip() {
        clipRotation = 0;
        if (mode == EditMode.CLIP) {
            mode = EditMode.NONE;
        }
        notifyClipReset();
        invalidate();
    }

    /**
     * 把当前编辑合成到图片上并应用旋转, 之后回到普通模式.
     */
    public void confirmClip() {
        // With no rotation the image is left untouched; only a real rotation flattens the edits.
        if (image != null && clipRotation != 0) {
            Bitmap flat = getBitmap();
            Matrix rotate = new Matrix();
            rotate.postRotate(clipRotation);
            // Rotating the flattened result swaps the sides for 90 or 270, so 1000x500 becomes
            // 500x1000. The edits are now baked in, so the strokes, texts and mosaic caches are
            // cleared.
            image = Bitmap.createBitmap(flat, 0, 0, flat.getWidth(), flat.getHeight(), rotate, true);
            doodles.clear();
            mosaics.clear();
            texts.clear();
            mosaicBitmap = null;
            blurBitmap = null;
        }
        clipRotation = 0;
        mode = EditMode.NONE;
        notifyClipReset();
        notifyUndo();
        invalidate();
    }

    /**
     * @return 原图尺寸的编辑结果, 没有图片时为 null
     */
    public Bitmap getBitmap() {
        if (image == null) {
            return null;
        }
        // A fresh canvas at the image's own size, so edits stored in image coordinates land one to
        // one whatever the on-screen zoom.
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(result), 1f);
        return result;
    }

    private void notifyUndo() {
        if (listener != null) {
            // Undo is offered only in doodle mode with doodles or in mosaic mode with mosaics;
            // every other mode reports false.
            boolean canUndo = mode == EditMode.DOODLE ? !doodles.isEmpty() : mode == EditMode.MOSAIC && !mosaics.isEmpty();
            listener.updateUndo(canUndo);
        }
    }

    private void notifyClipReset() {
        if (listener != null) {
            listener.updateClipReset(clipRotation != 0);
        }
    }

    /**
     * Builds each style's source once by shrinking and re-enlarging the image. Blur divides each
     * side by 12 with filtering, which smooths it. Normal divides by 24 without filtering, so
     * every small pixel becomes a hard block: 1200x800 gives 50x33 blocks about 24 px wide.
     * Math.max keeps tiny images at least 1 px.
     */
    private Bitmap mosaicSource(MosaicMode mosaic) {
        if (mosaic == MosaicMode.MOSAICBLUR) {
            if (blurBitmap == null) {
                Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / 12), Math.max(1, image.getHeight() / 12), true);
                blurBitmap = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
            }
            return blurBitmap;
        }
        if (mosaicBitmap == null) {
            Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / 24), Math.max(1, image.getHeight() / 24), false);
            mosaicBitmap = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
        }
        return mosaicBitmap;
    }

    /**
     * 按图片坐标画出图片, 马赛克, 涂鸦与文字.
     *
     * @param scale 图片像素到画布像素的比例
     */
    private void drawContent(Canvas canvas, float scale) {
        // Layer order: image, then mosaics, then doodles on top, then text.
        canvas.drawBitmap(image, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Stroke stroke : mosaics) {
            paint.setStrokeWidth(stroke.width);
            // The shader bitmap is image-sized and aligned at the origin, so a stroke uncovers the
            // pixelated pixels at exactly its own location.
            paint.setShader(new BitmapShader(mosaicSource(stroke.mosaic), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawPath(stroke.path, paint);
        }
        // Cleared so doodles paint their solid color instead of the last mosaic shader.
        paint.setShader(null);
        for (Stroke stroke : doodles) {
            paint.setStrokeWidth(stroke.width);
            paint.setColor(stroke.color);
            canvas.drawPath(stroke.path, paint);
        }
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Text size scales with the larger side: a 1600x1200 image gets 100 px text.
        textPaint.setTextSize(Math.max(image.getWidth(), image.getHeight()) / 16f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The first baseline sits at mid-height, centered horizontally; each later item goes 1.5
        // font spacings lower.
        float y = image.getHeight() / 2f;
        for (JsonParams text : texts) {
            String content = text.getText().toString();
            float height = textPaint.getFontSpacing();
            if (text.isFillBackground()) {
                Paint bg = new Paint();
                bg.setColor(text.getColor());
                float width = textPaint.measureText(content);
                // The fill box spans the text width plus 10 px on each side, from one line height
                // above the baseline to 10 px below it.
                canvas.drawRect(image.getWidth() / 2f - width / 2 - 10, y - height, image.getWidth() / 2f + width / 2 + 10, y + 10, bg);
                // On a filled box the text is black on white and white on any other color.
                textPaint.setColor(text.getColor() == Color.WHITE ? Color.BLACK : Color.WHITE);
            } else {
                textPaint.setColor(text.getColor());
            }
            canvas.drawText(content, image.getWidth() / 2f, y, textPaint);
            y += height * 1.5f;
        }
    }

    /**
     * Fits the possibly rotated image, centered, into the view: move its center to the origin,
     * rotate, scale, then move it to the view center.
     */
    private void updateMatrix() {
        matrix.reset();
        // Without an image, or before layout gives a size, the matrix stays identity.
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For 90 or 270 degrees width and height trade places before fitting: a 1000x500 image at
        // 90 in a 1080x1920 view uses 500x1000, so scale is min(2.16, 1.92) = 1.92.
        boolean swap = clipRotation % 180 != 0;
        float w = swap ? image.getHeight() : image.getWidth();
        float h = swap ? image.getWidth() : image.getHeight();
        float scale = Math.min(getWidth() / w, getHeight() / h);
        matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        matrix.postRotate(clipRotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        // Kept in step with matrix so touch handling can map view points into image coordinates.
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        // Rebuilt on every draw since the view size and the rotation can change between frames.
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        RectF unit = new RectF(0, 0, 1, 1);
        matrix.mapRect(unit);
        drawContent(canvas, Math.max(unit.width(), 0.01f));
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        // Touch positions converted to image coordinates, where strokes are stored and drawn.
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        boolean drawing = mode == EditMode.DOODLE || mode == EditMode.MOSAIC;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (drawing) {
                    current = new Stroke();
                    current.color = penColor;
                    current.mosaic = mosaicMode;
                    // Widths of 8 or 40 screen pixels are turned into image pixels by the current
                    // scale: at 1.92 a doodle is about 4.2 image pixels wide and shows as 8 px.
                    current.width = (mode == EditMode.DOODLE ? 8f : 40f) / matrix.mapRadius(1f);
                    current.path.moveTo(point[0], point[1]);
                    (mode == EditMode.DOODLE ? doodles : mosaics).add(current);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured in raw screen pixels from the down point; once exceeded, the
                // gesture stays moved.
                if (Math.abs(event.getX() - downX) > TAP_SLOP || Math.abs(event.getY() - downY) > TAP_SLOP) {
                    moved = true;
                }
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A stroke that never left the slop is a tap, not a line, so it is removed again
                // before the undo flag is refreshed.
                if (current != null) {
                    if (!moved) {
                        (mode == EditMode.DOODLE ? doodles : mosaics).remove(current);
                    }
                    current = null;
                    notifyUndo();
                    invalidate();
                }
                // Only a tap that ends in up, not cancel, toggles the options, and it does so in
                // any mode.
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    listener.toggleOptions();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
