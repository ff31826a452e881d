/*
 * Flies flower images over the layout. Each startFlowerAnimation adds a flower view, taken from a
 * pool or newly built at the anchor view's size. The flower moves along a curve shaped by two
 * random control points, from the anchor's corner to the target's centre, while it scales and
 * fades over 3 seconds. When the animation ends, the view is removed and pooled for reuse. The
 * layout must be measured, and the anchor view set, before the first flower is built, because
 * sizes and random points come from them.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.model.LimitMessageQueue;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.Random;
import java.util.concurrent.BlockingQueue;

/**
 * 自定义报花动画
 */
public class PeriscopeLayout extends RelativeLayout {

    /**
     * One of these four is picked at random for each flower, so flowers speed up and slow down
     * differently.
     */
    private Interpolator[] interpolators;
    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    private Drawable flowerDrawable;
    private Random random = new Random();
    private int width;
    private int height;
    private View targetView;
    private View anchorView;
    private Paint paint;
    private Path path;
    private Animator currentAnimator;
    /**
     * Holds finished flower views for reuse; it is created with a limit of 100.
     */
    private BlockingQueue<View> flowerPool;
    private boolean showPath = false;

    public PeriscopeLayout(Context context) {
        super(context);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        flowerPool = new LimitMessageQueue<>(100);
        // showPath is false, so drawing is skipped and onDraw does not run; turning it on draws
        // the latest flight path.
        setWillNotDraw(!showPath);
        initPaint();

        flowerDrawable = getResources().getDrawable(R.drawable.send_flower);
        setDrawable(flowerDrawable);
        interpolators = new Interpolator[4];

        interpolators[0] = linearInterpolator;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accelerateDecelerateInterpolator;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);

        path = new Path();
    }

    /**
     * This only affects flowers built afterwards; pooled views keep the drawable they were made
     * with.
     */
    public void setDrawable(Drawable drawable) {
        flowerDrawable = drawable;
    }

    public void setAnchorViews(View anchorView, View targetView) {
        this.anchorView = anchorView;
        this.targetView = targetView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are cached for the fallback start point and the random points; both stay 0 before
        // the first measure, and random.nextInt(0) would throw.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPath) {
            canvas.drawPath(path, paint);
        }
    }

    public void startFlowerAnimation() {
        ImageView flowerView = getFlowerView();
        // Every call adds a view, so several flowers can be in flight at once.
        addView(flowerView);

        // Only the latest animator is kept, so cancelAnimation stops just the most recent flower.
        currentAnimator = createFlowerAnimator(flowerView);
        currentAnimator.addListener(new FlowerRecycleListener(flowerView));
        currentAnimator.start();
    }

    public void cancelAnimation() {
        if (currentAnimator != null) {
            // Cancelling also reports the animation as ended, so the recycle listener removes and
            // pools that flower.
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    private ImageView getFlowerView() {
        // poll returns null when the pool is empty, and a new view is built in that case.
        ImageView imageView = (ImageView) flowerPool.poll();
        if (imageView != null) {
            return imageView;
        }
        imageView = new ImageView(getContext());
        // The size and padding are copied from the anchor when the view is created; a null anchor
        // throws here.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(anchorView.getWidth(), anchorView.getHeight());
        imageView.setImageDrawable(flowerDrawable);
        imageView.setPadding(anchorView.getPaddingLeft(), anchorView.getPaddingTop(), anchorView.getPaddingRight(), anchorView.getPaddingBottom());
        imageView.setLayoutParams(lp);
        return imageView;
    }

    private Animator createFlowerAnimator(View target) {
        AnimatorSet animatorSet = new AnimatorSet();
        // All three animators run together for the same 3000 ms.
        animatorSet.play(createMoveAnimator(target)).with(createScaleAnimator(target)).with(createAlphaAnimator(target));
        // The set's interpolator applies to every child; nextInt(4) picks index 0 to 3.
        animatorSet.setInterpolator(interpolators[random.nextInt(4)]);
        animatorSet.setTarget(target);
        return animatorSet;
    }

    private Animator createScaleAnimator(View target) {
        // The scale runs from 1, up to 1.5 at the halfway point, back to 1 at 70 percent, and down
        // to 0.5 at the end.
        Keyframe kf0 = Keyframe.ofFloat(0f, 1f);
        Keyframe kf1 = Keyframe.ofFloat(.5f, 1.5f);
        Keyframe kf2 = Keyframe.ofFloat(.7f, 1f);
        Keyframe kf3 = Keyframe.ofFloat(1f, 0.5f);

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf3);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf0, kf1, kf2, kf3);

        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY);
        scale.setDuration(3000);
        return scale;
    }

    private Animator createAlphaAnimator(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
        animator.setDuration(3000);
        return animator;
    }

    private ValueAnimator createMoveAnimator(View target) {
        // The first control point is kept in the upper half. For example, with a height of 800,
        // the first y is 0 to 399 and the second y is 0 to 799.
        PointF pointF1 = randomPoint(2);
        PointF pointF2 = randomPoint(1);

        BezierEvaluator evaluator = new BezierEvaluator(pointF1, pointF2);

        PointF startPoint;
        if (anchorView != null && anchorView.isShown()) {
            RectF viewBounds = ViewHelper.getViewBounds(anchorView);
            // The start point is the anchor's top-left corner, moved up by the status bar height;
            // the target bounds below are not shifted this way.
            viewBounds.offset(0, -ViewHelper.getStatusBarHeight(getContext()));
            startPoint = new PointF(viewBounds.left, viewBounds.top);
        } else {
            // Without a visible anchor, the flower starts inset from the bottom-right corner by
            // the drawable size. For example, a 1080×1920 layout with a 96 px drawable starts at
            // (984, 1824).
            startPoint = new PointF(width - flowerDrawable.getIntrinsicWidth(), height - flowerDrawable.getIntrinsicHeight());
        }

        PointF endPoint;
        if (targetView == null) {
            // Without a target, the flower ends at a random x on the top edge.
            endPoint = new PointF(random.nextInt(width), 0);

        } else {
            RectF viewBounds = ViewHelper.getViewBounds(targetView);
            endPoint = new PointF(viewBounds.centerX(), viewBounds.centerY());
        }

        ValueAnimator valueAnimator = ValueAnimator.ofObject(evaluator, startPoint, endPoint);
        // Each frame sets x and y directly, so the curve point becomes the flower's top-left
        // corner.
        valueAnimator.addUpdateListener(new FlowerMoveListener(target));
        valueAnimator.setTarget(target);
        valueAnimator.setDuration(3000);

        // The path only feeds the debug drawing and always holds the latest flight.
        if (showPath) {
            path.reset();
            path.moveTo(startPoint.x, startPoint.y);
            path.cubicTo(pointF1.x, pointF1.y, pointF2.x, pointF2.y, endPoint.x, endPoint.y);
        }

        return valueAnimator;
    }

    private PointF randomPoint(int part) {
        PointF pointF = new PointF();
        pointF.x = random.nextInt(width);
        // The division is integer division done before the float assignment, so part 2 limits y to
        // the upper half.
        pointF.y = random.nextInt(height) / part;

        return pointF;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pooled views and stops the latest animation when the layout leaves the window.
        flowerPool.clear();
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    private class FlowerMoveListener implements ValueAnimator.AnimatorUpdateListener {
        private View flowerView;

        public FlowerMoveListener(View flowerView) {
            this.flowerView = flowerView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            flowerView.setX(pointF.x);
            flowerView.setY(pointF.y);
        }
    }

    private class FlowerRecycleListener extends AnimatorListenerAdapter {
        private View flowerView;

        public FlowerRecycleListener(View flowerView) {
            this.flowerView = flowerView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The parent check makes sure a view is removed and pooled only once, even if the end
            // callback fires for a flower that was already detached.
            if (flowerView.getParent() != null) {
                removeView(flowerView);
                flowerPool.add(flowerView);
            }
        }
    }
}
