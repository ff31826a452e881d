/*
 * createCaptcha builds the piece lazily, from onDraw or getMaxSwipeValue, once the view has a size
 * and a drawable. A new drawable, a new size or resetCaptcha marks it stale, so the next draw
 * builds a new one. captchaPath and pieceBounds are shared between building and drawing: the path
 * stays at the gap, and drawing shifts a copy by the swipe offset. The host sets the swipe value
 * through setCurrentSwipeValue and calls verifyMatch to check it.
 */
package common.captchalib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Slide captcha: cuts a puzzle piece (a square with a round tab on its top and right edges, drawn
 * with {@link CurvePath}) out of the shown image at a random place, darkens that gap, and draws the
 * piece on the left at the current swipe value. {@link #verifyMatch()} compares the swipe value
 * with the gap's position.
 */
public class SwipeCaptchaView extends ImageView {

    public interface OnMatchListener {
        void onMatchSuccess(SwipeCaptchaView swipeCaptchaView);

        void onMatchFailed(SwipeCaptchaView swipeCaptchaView);
    }

    private final Random random = new Random();
    /**
     * Semi-transparent black laid over the gap.
     */
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * White outline drawn around the moving piece.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path captchaPath = new Path();
    private final RectF pieceBounds = new RectF();
    /** Largest distance, in pixels, between the piece and the gap that still counts as a match. */
    private final float matchDeviation;

    private OnMatchListener onMatchListener;
    private Bitmap pieceBitmap;
    /**
     * False until createCaptcha succeeds; anything that changes the image or size clears it.
     */
    private boolean captchaReady;
    /**
     * Left edge of the piece in view pixels, kept between 0 and getMaxSwipeValue.
     */
    private int swipeValue;

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels: at density 2.0 this is 6 px, and the border stroke is half of it, 3 px.
        matchDeviation = 3 * context.getResources().getDisplayMetrics().density;
        shadowPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(matchDeviation / 2);
        borderPaint.setColor(Color.WHITE);
    }

    public void setOnMatchListener(OnMatchListener onMatchListener) {
        this.onMatchListener = onMatchListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // a new image needs a new piece
        captchaReady = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        captchaReady = false;
    }

    /** Moves the piece back to the start and places the gap somewhere new. */
    public void resetCaptcha() {
        swipeValue = 0;
        captchaReady = false;
        invalidate();
    }

    public void setCurrentSwipeValue(int value) {
        // Clamps the value, e.g. with a maximum of 683, 700 becomes 683 and -5 becomes 0.
        swipeValue = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /** The piece starts at x 0 and may go until its right edge meets the view's right edge. */
    public int getMaxSwipeValue() {
        // Builds the piece on demand so the maximum is right even before the first draw.
        if (!captchaReady) {
            createCaptcha();
        }
        // Example: 800 wide with a piece about 117 wide gives 683; if the piece can't be built,
        // pieceBounds keeps its previous value.
        return Math.max(0, getWidth() - (int) pieceBounds.width());
    }

    public void verifyMatch() {
        if (onMatchListener == null) {
            return;
        }
        // A strict bound: with the gap at 300 and a deviation of 6, a value of 295 (off by 5)
        // matches, 294 (off by 6) fails.
        if (Math.abs(swipeValue - pieceBounds.left) < matchDeviation) {
            onMatchListener.onMatchSuccess(this);
        } else {
            onMatchListener.onMatchFailed(this);
        }
    }

    private void createCaptcha() {
        int width = getWidth();
        int height = getHeight();
        // Without a size or an image nothing is built and captchaReady stays false.
        if (width <= 0 || height <= 0 || getDrawable() == null) {
            return;
        }
        // Example for 800x400: size 100, tab about 16.7.
        int size = Math.min(width, height) / 4;
        float tab = size / 6f;
        // the gap keeps clear of the piece's start area and of the edges, tabs included
        int minLeft = width / 3;
        int maxLeft = Math.max(minLeft, width - size - (int) tab - 1);
        // maxLeft is never below minLeft, so the bound is at least 1; for 800 wide, left falls in
        // 266..683.
        int left = minLeft + random.nextInt(maxLeft - minLeft + 1);
        int minTop = (int) tab + 1;
        int maxTop = Math.max(minTop, height - size - 1);
        // For 400 high, top falls in 17..299.
        int top = minTop + random.nextInt(maxTop - minTop + 1);

        captchaPath.reset();
        captchaPath.moveTo(left, top);
        captchaPath.lineTo(left + size / 3f, top);
        // Tab in the middle third of the top edge, from one third to two thirds of size.
        CurvePath.appendCurve(new PointF(left + size / 3f, top), new PointF(left + size * 2 / 3f, top), captchaPath, true);
        captchaPath.lineTo(left + size, top);
        captchaPath.lineTo(left + size, top + size / 3f);
        CurvePath.appendCurve(new PointF(left + size, top + size / 3f), new PointF(left + size, top + size * 2 / 3f), captchaPath, true);
        captchaPath.lineTo(left + size, top + size);
        captchaPath.lineTo(left, top + size);
        captchaPath.close();
        // Exact bounds, tabs included; the piece bitmap is cut to them and verifyMatch compares
        // against their left edge.
        captchaPath.computeBounds(pieceBounds, true);

        // the view's own image, as shown, cut to the piece's shape
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // super.onDraw paints the drawable as the ImageView shows it, scale type included, so the
        // piece matches the pixels at the gap.
        super.onDraw(new Canvas(image));
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque path goes first; SRC_IN then keeps image pixels only inside it and leaves the
        // rest transparent.
        maskCanvas.drawPath(captchaPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskCanvas.drawBitmap(image, 0, 0, paint);
        image.recycle();
        if (pieceBitmap != null) {
            pieceBitmap.recycle();
        }
        // Width and height are clamped so rounding up never makes the cut run past the bitmap's
        // edge.
        pieceBitmap = Bitmap.createBitmap(mask, (int) pieceBounds.left, (int) pieceBounds.top,
                Math.min((int) Math.ceil(pieceBounds.width()), width - (int) pieceBounds.left),
                Math.min((int) Math.ceil(pieceBounds.height()), height - (int) pieceBounds.top));
        mask.recycle();
        captchaReady = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!captchaReady) {
            createCaptcha();
            // Still no piece, so only the plain image is drawn.
            if (!captchaReady) {
                return;
            }
        }
        // The gap is darkened at its fixed place before the canvas is shifted.
        canvas.drawPath(captchaPath, shadowPaint);
        // Example: gap left 300 and swipe 120 give dx -180, so the piece drawn at 300 lands at
        // 120.
        float dx = swipeValue - pieceBounds.left;
        canvas.save();
        canvas.translate(dx, 0);
        canvas.drawBitmap(pieceBitmap, pieceBounds.left, pieceBounds.top, piecePaint);
        // Drawn inside the translation, so the outline follows the piece and not the gap.
        canvas.drawPath(captchaPath, borderPaint);
        canvas.restore();
    }
}
