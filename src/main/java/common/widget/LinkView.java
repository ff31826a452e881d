/*
 * Draws two filled circles joined by a stroked line and can animate the line growing from the
 * start circle, with the end circle riding its tip. onSizeChanged turns the attribute ratios into
 * pixel points, builds the path in the chosen shape and measures its length. The animator's
 * property trims the measured path to a fraction of that length and moves the end position to the
 * trimmed tip. onDraw paints the trimmed path and both circles into a bitmap of the view's size,
 * then copies it to the screen. The animation is restarted on visibility changes and on window
 * attachment when autoPlay is set.
 */
package common.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.velmeria.pengpeng.R;

import com.transitionseverywhere.utils.FloatProperty;

/**
 * 两个圆，颜色、半径任意，一条线，线条颜色、宽度任意
 * <p/>
 * 设置了autoStart时，在可见或添加到窗口后会播放连线动画
 */
@SuppressWarnings("unused")
public class LinkView extends View {

    private Paint paint;

    /**
     * 第一个点代表的点
     */
    private PointF startPoint;

    /**
     * 线路
     */
    private Path linkPath;

    /**
     * 线路的终点，第二个点代表的点
     */
    private PointF endPoint;

    /**
     * 线条宽度
     */
    private int lineWidth;

    /**
     * 两个圆的半径
     */
    private int startRadius, endRadius;

    /**
     * 起点、终点坐标比例，分别乘以当前view的宽高
     */
    private float startXRatio, startYRatio, endXRatio, endYRatio;

    /**
     * 起点结束点颜色，线条颜色
     */
    private int startColor, endColor, lineColor;

    private ValueAnimator animator;
    private int duration;
    private Path segmentPath;
    private PathMeasure pathMeasure;
    private float pathLength;
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * Where the end circle is drawn, as {x, y}; during animation it follows the tip of the trimmed
     * path.
     */
    private float[] currentPosition;

    private final int directionVerticalFirst = 0;
    private final int directionHorizontalFirst = 1;
    private final int directionStraight = 2;

    /**
     * 0   x和start一样，y和end一样
     * 1   x和end一样，y和start一样
     * 2   直接连到终点
     */
    private int direction;
    private boolean autoPlay;

    public LinkView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public LinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LinkView);
        // Defaults are black colors, 10px radii, a 5px line, a start ratio of (0,0), an end ratio
        // of (1,1), direction 0, autoPlay off and 800 ms.
        startColor = array.getColor(10, Color.BLACK);
        startRadius = array.getDimensionPixelSize(11, 10);

        endColor = array.getColor(3, Color.BLACK);
        endRadius = array.getDimensionPixelSize(4, 10);

        lineColor = array.getColor(5, Color.BLACK);
        lineWidth = array.getDimensionPixelSize(6, 5);

        startXRatio = array.getFloat(8, 0);
        startYRatio = array.getFloat(9, 0);
        endXRatio = array.getFloat(1, 1);
        endYRatio = array.getFloat(2, 1);
        direction = array.getInt(12, 0);
        autoPlay = array.getBoolean(0, false);
        duration = array.getInt(7, 800);
        array.recycle();


        startPoint = new PointF();
        endPoint = new PointF();
        linkPath = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        // SRC replaces the cached bitmap's pixels instead of blending, so where a circle overlaps
        // the line it overwrites it, alpha included.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        pathMeasure = new PathMeasure();
        segmentPath = new Path();
        pathLength = 0;
        currentPosition = new float[]{0, 0};

        // The target is null; the property ignores it and writes straight into segmentPath and
        // currentPosition. Values run from 0.1 to 1, so the first frame already shows a tenth of
        // the line. For example, with a length of 200 and a ratio of 0.5, the segment covers 0 to
        // 100 and the end circle sits 100 along the path.
        animator = ObjectAnimator.ofFloat(null, new FloatProperty<Object>() {
            @Override
            public void setValue(Object o, float ratio) {
                segmentPath.reset();
                pathMeasure.getSegment(0, pathLength * ratio, segmentPath, true);
                pathMeasure.getPosTan(pathLength * ratio, currentPosition, null);
                invalidate();
            }
        }, 0.1f, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        // A point is ratio times size plus radius, pulled back to size minus radius when it passes
        // the edge. For example, width 300, ratio 1 and radius 10 give 310, clamped to 290; ratio
        // 0 gives 10, so the circle touches the left edge.
        float startX = getWidth() * startXRatio + startRadius;
        startX = startX > getWidth() ? getWidth() - startRadius : startX;
        float startY = getHeight() * startYRatio + startRadius;
        startY = startY > getHeight() ? getHeight() - startRadius : startY;
        startPoint.set(startX, startY);
        float endX = getWidth() * endXRatio + endRadius;
        endX = endX > getWidth() ? getWidth() - endRadius : endX;
        float endY = getHeight() * endYRatio + endRadius;
        endY = endY > getHeight() ? getHeight() - endRadius : endY;
        endPoint.set(endX, endY);
        linkPath.reset();
        linkPath.moveTo(startPoint.x, startPoint.y);
        // Vertical-first adds a corner at (start.x, end.y) and horizontal-first adds one at
        // (end.x, start.y); straight falls through to the final lineTo alone.
        switch (direction) {
            case directionVerticalFirst:
                linkPath.lineTo(startPoint.x, endPoint.y);
                break;
            case directionHorizontalFirst:
                linkPath.lineTo(endPoint.x, startPoint.y);
                break;
        }
        linkPath.lineTo(endPoint.x, endPoint.y);
        pathMeasure.setPath(linkPath, false);
        pathLength = pathMeasure.getLength();
        segmentPath.reset();
        // Resets the tip to the start, so an animation already running continues from there with
        // the new geometry.
        currentPosition[0] = startPoint.x;
        currentPosition[1] = startPoint.y;
        // Without autoPlay, or when the animation is not running, the whole path and the end
        // position are prepared now, so the link is drawn fully without running the animation.
        if (!autoPlay || !animator.isStarted()) {
            pathMeasure.getSegment(0, pathLength, segmentPath, true);
            pathMeasure.getPosTan(pathLength, currentPosition, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cached bitmap is reused for every frame, so it must be cleared before each redraw.
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        cacheCanvas.drawPath(segmentPath, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(startColor);
        cacheCanvas.drawCircle(startPoint.x, startPoint.y, startRadius, paint);
        paint.setColor(endColor);
        // Uses currentPosition rather than endPoint, so while animating the end circle tracks the
        // growing line.
        cacheCanvas.drawCircle(currentPosition[0], currentPosition[1], endRadius, paint);
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Ending first drops any run in progress, so showing the view restarts the animation from
        // its first value.
        animator.end();
        if (visibility == VISIBLE && autoPlay) {
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when the view is already visible and autoPlay is set; end before start gives a
        // fresh run.
        if (getVisibility() == VISIBLE && autoPlay) {
            animator.end();
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame updates once the view has left the window.
        animator.end();
    }
}
