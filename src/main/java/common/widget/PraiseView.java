/*
 * Layout that floats small images upward from its bottom center as a praise effect. Callers
 * register drawables with addResId. Then showRandomPraise adds one randomly chosen image, or
 * showPraiseAvatar adds a 30dp pet image for a user, and each runs buildAnimator on it. The
 * animation pops the view in, moves it along a random path from createPathAnimator while fading
 * it, then removes it. The first registered drawable's size sets the offsets of every path.
 * Detaching from the window calls release, which drops the resources and the images still shown.
 */
package common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import pet.manager.PetResManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PraiseView extends RelativeLayout {
    private List<Integer> resIds;
    private Random random;
    /**
     * Both stay 0 until the first addResId, and they also offset the paths of avatar images.
     */
    private int itemWidth, itemHeight;
    private Context context;
    private boolean initialized = false;

    public PraiseView(Context context) {
        this(context, null);
    }

    public PraiseView(Context context, AttributeSet atBeans) {
        this(context, atBeans, 0);
    }

    public PraiseView(Context context, AttributeSet atBeans, int defStyleAttr) {
        super(context, atBeans, defStyleAttr);
        this.context = context;
        random = new Random();
        resIds = new ArrayList<Integer>();
    }

    /**
     * Only the first resource sets the item size, so later ones of other sizes are placed with the
     * first one's offsets.
     */
    public void addResId(int resId) {
        this.resIds.add(resId);

        if (!this.resIds.isEmpty() && !initialized) {
            Drawable d = ContextCompat.getDrawable(context, resIds.get(0));
            itemHeight = d.getIntrinsicHeight();
            itemWidth = d.getIntrinsicWidth();
            initialized = true;
        }
    }

    public void showRandomPraise() {

        // Does nothing after release, since resIds is then null.
        if (resIds != null && !resIds.isEmpty()) {
            final ImageView imageView = new ImageView(context);
            imageView.setImageResource(resIds.get(random.nextInt(resIds.size())));
            LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            imageLayoutParams.addRule(CENTER_HORIZONTAL);
            imageView.setLayoutParams(imageLayoutParams);
            // Added before the animation starts and removed in onAnimationEnd, so finished images
            // don't pile up.
            addView(imageView);

            AnimatorSet set = buildAnimator(imageView);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    removeView(imageView);
                }
            });
            set.start();
        }
    }

    public void showPraiseAvatar(int userId){

        final RecyclingImageView imageView = new RecyclingImageView(context);
        int width = ViewHelper.dp2px(getContext(),30);
        LayoutParams imageLayoutParams = new LayoutParams(width,width);
        imageLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        imageLayoutParams.addRule(CENTER_HORIZONTAL);
        imageView.setLayoutParams(imageLayoutParams);
        addView(imageView);

        PetResManager.showPetImage(userId,imageView);
        AnimatorSet set = buildAnimator(imageView);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                removeView(imageView);
            }
        });
        set.start();
    }

    /**
     * Runs a 300ms pop-in of scale and alpha from 0 to 1, then the path animation, one after the
     * other.
     */
    private AnimatorSet buildAnimator(ImageView imageView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setDuration(300);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playSequentially(animatorSet, createPathAnimator(imageView));
        return animatorSet1;
    }

    private ValueAnimator createPathAnimator(final ImageView imageView) {
        // A 20px fallback keeps the random bounds positive before the view is measured. A laid-out
        // width or height under 2 would give nextInt a zero bound, which nextInt rejects.
        int width = getWidth() <= 0 ? 20 : getWidth();
        int height = getHeight() <= 0 ? 20 : getHeight();
        // Example with width 400, height 800 and a 40x40 item: the start is (180, 760), and the
        // end x falls in -20..179 at the top edge.
        PointF startPoint = new PointF(width / 2 - itemWidth / 2, height - itemHeight);

        PointF controlPoint1 = getControlPoint(1);
        PointF controlPoint2 = getControlPoint(2);
        PointF endPoint = new PointF(random.nextInt(width / 2) - itemWidth / 2, 0);
        // Each frame yields a PointF from BezierEvaluator, which is given both control points
        // along with the start and end points.
        ValueAnimator bezierAnimator = ObjectAnimator.ofObject(new BezierEvaluator(controlPoint1, controlPoint2), startPoint, endPoint);
        bezierAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 4000ms of travel with AccelerateDecelerateInterpolator, so the image eases into and out
        // of motion.
        bezierAnimator.setDuration(4000);
        bezierAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updatePosition(imageView, animation);
            }
        });
        return bezierAnimator;
    }

    private static void updatePosition(ImageView imageView, ValueAnimator animation) {
        PointF pointF = (PointF) animation.getAnimatedValue();
        imageView.setX(pointF.x);
        imageView.setY(pointF.y);
        // Alpha falls from 1 to 0 as the travel fraction rises, starting from the 1 the pop-in
        // ended on.
        imageView.setAlpha(1 - animation.getAnimatedFraction());
    }

    /**
     * Index 1 puts y in the upper half and index 2 in the lower half; x spans the width less the
     * item width. With height 800, index 1 gives 0..399 and index 2 gives 400..799.
     */
    private PointF getControlPoint(int index) {
        int width = getWidth() <= 0 ? 20 : getWidth();
        int height = getHeight() <= 0 ? 20 : getHeight();

        return new PointF(random.nextInt(width) - itemWidth,
                random.nextInt(height / 2) + (index - 1) * height / 2);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Also removes the images still on screen, along with the registered resources.
     */
    public void release() {
        if (resIds != null) {
            resIds.clear();
            resIds = null;
        }

        removeAllViews();
    }
}
