/*
 * Plays a two-stage effect on demand. spawnEgg adds an egg image at the bottom-right corner and
 * flies it along a curved path to a random point while spinning it once. It then swaps the egg for
 * a white egg that grows and fades before being removed. Both drawables and their layout params
 * are built once in init and shared by every spawned view. The path points depend on the size
 * stored by onMeasure, so spawning needs a measured view. Animator listeners hold the container
 * and the child through weak references and do nothing once either is collected.
 */
package valbevo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;

import java.lang.ref.WeakReference;
import java.util.Random;

public class ToyAnimView extends RelativeLayout {
    private Drawable eggDrawable;
    private Drawable whiteEggDrawable;
    /**
     * Shared by every egg view; both rules pin a child to the bottom-right corner, which is where
     * the flight path starts.
     */
    private RelativeLayout.LayoutParams eggParams;
    private RelativeLayout.LayoutParams whiteEggParams;
    private int eggWidth;
    private int eggHeight;
    private int whiteEggWidth;
    private int whiteEggHeight;
    /**
     * Latest size from onMeasure; it stays 0 until the first measure pass.
     */
    private int measuredWidth;
    private int measuredHeight;
    private Random random;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public ToyAnimView(Context context) {
        this(context, null);
    }

    public ToyAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToyAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        eggDrawable = getResources().getDrawable(R.drawable.icon_draw_guess_anim_egg);
        whiteEggDrawable = getResources().getDrawable(R.drawable.icon_draw_guess_anim_egg_white);
        eggWidth = eggDrawable.getIntrinsicWidth();
        eggHeight = eggDrawable.getIntrinsicHeight();
        whiteEggWidth = whiteEggDrawable.getIntrinsicWidth();
        whiteEggHeight = whiteEggDrawable.getIntrinsicHeight();

        eggParams = new RelativeLayout.LayoutParams(eggWidth, eggHeight);
        eggParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        eggParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        whiteEggParams = new RelativeLayout.LayoutParams(whiteEggWidth, whiteEggHeight);
        whiteEggParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        whiteEggParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        random = new Random();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the path calculations, which run later when an egg is spawned.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    public void spawnEgg() {
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(eggDrawable);
        view.setLayoutParams(eggParams);
        // Each call adds a new child, so several eggs can be in flight at once; each is removed
        // when its own flight ends.
        addView(view);
        playFlyAnimation(view);
    }

    private void spawnWhiteEgg(View view) {
        ImageView whiteEgg = new ImageView(getContext());
        whiteEgg.setImageDrawable(whiteEggDrawable);
        whiteEgg.setLayoutParams(whiteEggParams);
        addView(whiteEgg);

        // Reads the egg's final translation so the white egg appears where the egg landed.
        float transX = view.getTranslationX();
        float transY = view.getTranslationY();
        // The pivot is at the centre, so scaling grows the white egg around its centre point.
        whiteEgg.setPivotX(whiteEggWidth / 2);
        whiteEgg.setPivotY(whiteEggHeight / 2);
        // Both views are pinned right and bottom, so offsetting by half the size difference puts
        // the white egg's centre on the egg's centre. With egg width 40 and white width 80, the
        // egg centre is width minus 40 plus transX plus 20, and the white centre is width minus 80
        // plus transX plus 20 plus 40; both equal width minus 20 plus transX.
        whiteEgg.setTranslationX(transX + (whiteEggWidth / 2 - eggWidth / 2));
        whiteEgg.setTranslationY(transY + (whiteEggHeight / 2 - eggHeight / 2));
        playScaleAndFade(whiteEgg);
    }

    private void playScaleAndFade(View view) {
        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator scaleAnimBig = createScaleAnimator(view, 3000, 1, 1.5f);
        final ObjectAnimator scaleAnimSmall = createScaleAnimator(view, 500, 0.5f, 1f);
        ObjectAnimator fadeOutAnim = createFadeAnimator(view);
        // Both dependencies start at time zero. scaleAnimSmall runs 500 ms from half to full size
        // while the 1000 ms delay runs alongside it, so the grow and fade start at 1000 ms and run
        // 3000 ms together, ending at 4000 ms.
        set.play(scaleAnimBig).with(fadeOutAnim).after(1000).after(scaleAnimSmall);
        // Applied to every child animator in the set.
        set.setInterpolator(interpolator);
        set.start();
    }

    private void playFlyAnimation(View view) {
        AnimatorSet set = new AnimatorSet();
        // The set duration overrides each child's own duration, so the path and the rotation both
        // last 1000 ms.
        set.setDuration(1000);
        set.setInterpolator(interpolator);
        ValueAnimator pathAnim = createPathAnimator(view);
        ObjectAnimator rotationAnim = createRotationAnimator(view);
        set.play(pathAnim).with(rotationAnim);
        set.start();
    }

    private ObjectAnimator createScaleAnimator(View view, long duration, float... values) {
        PropertyValuesHolder scaleXValue = PropertyValuesHolder.ofFloat("scaleX", values);
        PropertyValuesHolder scaleYValue = PropertyValuesHolder.ofFloat("scaleY", values);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXValue, scaleYValue);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    private ObjectAnimator createFadeAnimator(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        objectAnimator.setDuration(3000);
        objectAnimator.addListener(new FadeOutListener(this, view));
        return objectAnimator;
    }

    private ObjectAnimator createRotationAnimator(View target) {
        // One full turn during the flight.
        return ObjectAnimator.ofFloat(target, "rotation", 0, 360);
    }

    private ValueAnimator createPathAnimator(View target) {
        // Animates a PointF from the start point to the end point through the control point; the
        // update listener moves the view, and the end listener swaps in the white egg.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(getControlPointF()), getStartPointF(), getEndPointF());
        valueAnimator.addUpdateListener(new PositionUpdateListener(this, target));
        valueAnimator.addListener(new SpawnWhiteEggListener(this, target));
        valueAnimator.setTarget(target);
        return valueAnimator;
    }

    private PointF getControlPointF() {
        PointF pointF = new PointF();
        // Sits straight above the start point, one egg height from the top, which pulls the path
        // toward the top before it turns to the end point.
        pointF.x = measuredWidth - eggWidth;
        pointF.y = eggHeight;
        return pointF;
    }

    private PointF getStartPointF() {
        PointF pointF = new PointF();
        // The egg's laid-out top-left corner when it is pinned bottom-right with no padding, so
        // the flight starts where the view already sits.
        pointF.x = measuredWidth - eggWidth;
        pointF.y = measuredHeight - eggHeight;
        return pointF;
    }

    private PointF getEndPointF() {
        PointF pointF = new PointF();
        // nextInt needs a positive bound, so the measured size must exceed three quarters of the
        // white egg's size. For width 400 and a white egg 80 wide, the bound is 340 and x lies in
        // 0 to 339.
        float x = random.nextInt(((int) (measuredWidth - whiteEggWidth * 1.5f / 2)));
        float y = random.nextInt(((int) (measuredHeight - whiteEggHeight * 1.5f / 2)));
        // Raises coordinates below half the white egg size up to that half; with the same numbers,
        // an x of 10 becomes 40.
        pointF.x = x < whiteEggWidth / 2 ? whiteEggWidth / 2 : x;
        pointF.y = y < whiteEggHeight / 2 ? whiteEggHeight / 2 : y;
        return pointF;
    }

    // Quadratic Bezier curve from the start to the end point through the control point
    private static class BezierEvaluator implements TypeEvaluator {
        private PointF controlPoint;

        @Override
        public Object evaluate(float t, Object startValue, Object endValue) {
            PointF start = ((PointF) startValue);
            PointF end = ((PointF) endValue);
            return bezierPoint(t, start, end);
        }

        public BezierEvaluator(PointF controlPoint) {
            this.controlPoint = controlPoint;
        }

        /**
         * Computes (1-t)² p0 + 2t(1-t) c + t² p2 per axis; at t = 0.5 this is a quarter of the
         * start, half of the control point and a quarter of the end.
         */
        public PointF bezierPoint(float t, PointF p0, PointF p2) {
            float oneMinusT = 1 - t;
            float pow2Ot = oneMinusT * oneMinusT;
            float x = pow2Ot * p0.x + 2 * t * oneMinusT * controlPoint.x + t * t * p2.x;
            float y = pow2Ot * p0.y + 2 * t * oneMinusT * controlPoint.y + t * t * p2.y;
            return new PointF(x, y);
        }
    }

    private static class FadeOutListener extends AnimatorListenerAdapter {
        /**
         * Weak references let the container and the view be collected while the animation is
         * pending; the listener then does nothing.
         */
        WeakReference<ToyAnimView> parentRef;
        WeakReference<View> viewRef;

        public FadeOutListener(ToyAnimView parent, View view) {
            parentRef = new WeakReference<>(parent);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ToyAnimView toyView = parentRef.get();
            if (toyView != null) {
                View view = viewRef.get();
                if (view != null) {
                    // Removes the white egg once its fade ends.
                    toyView.removeView(view);
                }
            }
        }
    }

    private static class SpawnWhiteEggListener extends AnimatorListenerAdapter {
        WeakReference<ToyAnimView> parentRef;
        WeakReference<View> viewRef;

        public SpawnWhiteEggListener(ToyAnimView parent, View view) {
            parentRef = new WeakReference<>(parent);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ToyAnimView toyView = parentRef.get();
            if (toyView != null) {
                View view = viewRef.get();
                if (view != null) {
                    // The white egg is created before the flown egg is removed, because it reads
                    // that egg's translation.
                    toyView.spawnWhiteEgg(view);
                    toyView.removeView(view);
                }
            }
        }
    }

    private static class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        WeakReference<ToyAnimView> parentRef;
        WeakReference<View> viewRef;

        public PositionUpdateListener(ToyAnimView parent, View view) {
            parentRef = new WeakReference<>(parent);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ToyAnimView animView = parentRef.get();
            if (animView != null) {
                View view = viewRef.get();
                if (view != null) {
                    PointF pointF = (PointF) animation.getAnimatedValue();
                    // setX and setY place the view by changing its translation relative to its
                    // laid-out position, and spawnWhiteEgg later reads that translation.
                    view.setX(pointF.x);
                    view.setY(pointF.y);
                }
            }
        }
    }
}
