// Stand-in for RealtimeBlurView (com.github.mmin18): a view that shows what lies behind it in the
// window, blurred, under an overlay colour. Before each frame it draws the window's views (not
// itself) at a quarter of the size into a bitmap and box-blurs it; a(canvas, bitmap, overlay)
// draws the result, and subclasses may draw it their own way.
package com.github.mmin18.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class a_2 extends View {
    private static final int DOWNSAMPLE = 4;
    private final int blurRadius;
    private final int overlayColor = 0xAAFFFFFF;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private boolean capturing;

    private final ViewTreeObserver.OnPreDrawListener preDraw = () -> {
        capture();
        return true;
    };

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius, the downsample factor of 4 and the overlay colour stay fixed here and the
        // layout attributes are ignored, whereas the library reads all three from the view's XML
        // attributes and lets them be changed later.
        blurRadius = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getRootView().getViewTreeObserver().addOnPreDrawListener(preDraw);
    }

    @Override
    protected void onDetachedFromWindow() {
        getRootView().getViewTreeObserver().removeOnPreDrawListener(preDraw);
        super.onDetachedFromWindow();
    }

    private void capture() {
        int width = getWidth() / DOWNSAMPLE, height = getHeight() / DOWNSAMPLE;
        View root = getRootView();
        if (width <= 0 || height <= 0 || !isShown() || root == this) {
            return;
        }
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        int[] location = new int[2];
        int[] rootLocation = new int[2];
        getLocationInWindow(location);
        root.getLocationInWindow(rootLocation);
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        canvas.translate(rootLocation[0] - location[0], rootLocation[1] - location[1]);
        capturing = true;
        try {
            root.draw(canvas);
        } finally {
            capturing = false;
        }
        // A single box blur, across and then down, runs here, whereas the library blurs with
        // RenderScript's ScriptIntrinsicBlur, a Gaussian blur, so the result looks softer there.
        boxBlur(bitmap, Math.max(1, blurRadius / DOWNSAMPLE));
    }

    @Override
    public void draw(Canvas canvas) {
        if (!capturing) {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        a(canvas, bitmap, overlayColor);
    }

    protected void a(Canvas canvas, Bitmap blurred, int overlay) {
        if (blurred != null) {
            canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        canvas.drawColor(overlay);
    }

    /** Averages each pixel with its neighbours within radius, across then down. */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] out = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurPass(pixels, out, width, height, radius, 1, width);
        blurPass(out, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Blurs lines of length n, step apart inside a line and lineStep apart from line to line. */
    private static void blurPass(int[] in, int[] out, int n, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
