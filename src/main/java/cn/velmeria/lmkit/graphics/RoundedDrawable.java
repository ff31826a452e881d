/*
 * Draws a bitmap clipped to an oval or a rounded rectangle filling the drawable's bounds. A
 * clamped BitmapShader paints the bitmap. Each bounds change rebuilds a matrix that stretches the
 * whole bitmap onto the new bounds, and draw fills the chosen shape with it.
 */
package cn.velmeria.lmkit.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 把位图画成圆形或圆角矩形的 Drawable.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final boolean oval;
    private final float cornerRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final RectF bounds = new RectF();
    private final Matrix matrix = new Matrix();

    /**
     * @param oval         为 true 时画成圆形 (椭圆)
     * @param cornerRadius 不是圆形时的圆角半径
     */
    public RoundedDrawable(Bitmap bitmap, boolean oval, float cornerRadius) {
        this.bitmap = bitmap;
        this.oval = oval;
        this.cornerRadius = cornerRadius;
        // CLAMP repeats the edge pixels, so anything drawn past the bitmap's edge takes the edge
        // colour instead of tiling.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(android.graphics.Rect rect) {
        super.onBoundsChange(rect);
        bounds.set(rect);
        // FILL stretches on each axis separately with no aspect kept, so a 200x100 bitmap in
        // 100x100 bounds is scaled by 0.5 across and 1.0 down.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(bounds, paint);
        } else {
            // The same radius is used on x and y, so every corner is a quarter circle. It is
            // ignored when oval is true.
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The size is the bitmap's pixel size, whatever the current bounds.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
