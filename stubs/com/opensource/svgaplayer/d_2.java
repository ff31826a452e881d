// Stand-in for SVGAPlayer (com.opensource.svgaplayer): the animation drawable (SVGADrawable is
// this class under its full name). Draws the current frame: each sprite's image, or the dynamic
// image or text set for its key, fitted from the view box into the bounds.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;

/**
 * Draws only bitmaps and dynamic texts, scaled to fit and centred in the bounds whatever the
 * view's scale type, unlike SVGAImageView, whose scaleType chooses the fit. The frame to show
 * comes from setCurrentFrame, and setCleared hides everything.
 */
public class d_2 extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int currentFrame;
    private boolean cleared;

    public d_2(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    void setCurrentFrame(int frame) {
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    void setCleared(boolean cleared) {
        this.cleared = cleared;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        double boxWidth = videoItem.videoSize.width, boxHeight = videoItem.videoSize.height;
        Rect bounds = getBounds();
        if (cleared || boxWidth <= 0 || boxHeight <= 0 || bounds.isEmpty()) {
            return;
        }
        float scale = (float) Math.min(bounds.width() / boxWidth, bounds.height() / boxHeight);
        int save = canvas.save();
        canvas.translate(bounds.left + (float) (bounds.width() - boxWidth * scale) / 2,
                bounds.top + (float) (bounds.height() - boxHeight * scale) / 2);
        canvas.scale(scale, scale);
        for (SVGAVideoEntity.Sprite sprite : videoItem.sprites) {
            if (currentFrame >= sprite.frames.size() || sprite.imageKey == null) {
                continue;
            }
            SVGAVideoEntity.Frame frame = sprite.frames.get(currentFrame);
            if (frame.alpha <= 0 || frame.layout.isEmpty()) {
                continue;
            }
            canvas.save();
            canvas.concat(frame.transform);
            paint.setAlpha((int) (Math.min(frame.alpha, 1f) * 255));
            Bitmap bitmap = dynamicItem.images.get(sprite.imageKey);
            if (bitmap == null) {
                bitmap = videoItem.images.get(sprite.imageKey);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, frame.layout, paint);
            }
            StaticLayout text = dynamicItem.texts.get(sprite.imageKey);
            if (text != null && text.getWidth() > 0) {
                canvas.translate(frame.layout.left + (frame.layout.width() - text.getWidth()) / 2,
                        frame.layout.top + (frame.layout.height() - text.getHeight()) / 2);
                text.draw(canvas);
            } else if (text != null) {
                // A layout made with no width is drawn as one line.
                CharSequence chars = text.getText();
                Paint textPaint = text.getPaint();
                float width = textPaint.measureText(chars, 0, chars.length());
                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                canvas.drawText(chars, 0, chars.length(), frame.layout.centerX() - width / 2,
                        frame.layout.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
            }
            canvas.restore();
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
