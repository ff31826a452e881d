/*
 * Draws two growing, fading oval waves under an optional oval background to form a repeating
 * ripple. Style attributes supply the wave color, maximum scale, second-wave delay and background
 * options, and each wave is a nested ShapeDrawable driving its own endless animator. Waves need a
 * size before they can animate, so a start before layout is recorded as pending and replayed by
 * onSizeChanged. The view is the drawables' callback and accepts them in verifyDrawable, so their
 * bounds and alpha changes redraw it. stop, also run on detach, ends the animators and restores
 * the resting background color.
 */
package common.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.pengpeng.R;

/**
 * 水波效果的View
 */
public class RippleView extends View {
    private RippleWaveDrawable waveOne;
    private RippleWaveDrawable waveTwo;
    private boolean animating;
    private int rippleColor;
    /**
     * The largest scale a wave reaches before it restarts. Example: the default 1.2 lets a wave
     * grow 20 percent beyond the view's size.
     */
    private float scale;
    /**
     * The start delay of the second wave in ms, 500 by default. Each cycle lasts a fixed 1000 ms,
     * so the default puts the two waves half a cycle apart.
     */
    private int duration;
    /**
     * Set when start runs before the waves have bounds. onSizeChanged calls start again while this
     * is set, and only stop clears it.
     */
    private boolean pendingStart;

    private boolean useOvalBackground;
    private int backgroundColor;
    private ShapeDrawable backgroundDrawable;

    public RippleView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index into the styleable array, so these indices must match its
        // declared order.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RippleView, 0, 0);
        rippleColor = typedArray.getColor(2, getResources().getColor(cn.jiubanapp.android.R.color.v5_theme_color));
        scale = typedArray.getFloat(4, 1.2f);
        duration = typedArray.getInt(3, 500);

        useOvalBackground = typedArray.getBoolean(1, false);
        backgroundColor = typedArray.getColor(0, Color.parseColor("#33000000"));

        typedArray.recycle();

        waveOne = new RippleWaveDrawable(rippleColor, scale);
        waveTwo = new RippleWaveDrawable(rippleColor, scale);

        // The oval background exists only when this flag is on. Each later use of it checks the
        // same flag first.
        if (useOvalBackground) {
            backgroundDrawable = new ShapeDrawable(new OvalShape());
            backgroundDrawable.setAlpha(255);
            backgroundDrawable.getPaint().setColor(backgroundColor);
        }

        waveOne.setCallback(this);
        waveTwo.setCallback(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both waves get the full view rectangle as their resting bounds, and the animator grows
        // them outward from these.
        waveOne.setBaseBounds(new Rect(0, 0, w, h));
        waveTwo.setBaseBounds(new Rect(0, 0, w, h));
        if (useOvalBackground) {
            backgroundDrawable.setBounds(new Rect(0, 0, w, h));
        }
        // Replays a start that arrived before the view had a size.
        if (pendingStart) {
            start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The waves are painted first and the background last, so the background oval is drawn
        // over the centre of each wave.
        if (animating) {
            waveOne.draw(canvas);
            waveTwo.draw(canvas);
        }
        if (useOvalBackground) {
            backgroundDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without matching these drawables, the invalidateSelf calls from their setBounds and
        // setAlpha would not redraw this view.
        return super.verifyDrawable(who) || who == waveOne || who == waveTwo || who == backgroundDrawable;
    }

    public void start() {
        // The first wave starts at once and the second after duration ms. While no bounds are set,
        // the first call returns false and the && skips the second.
        if (waveOne.startAnimation(0) && waveTwo.startAnimation(duration)) {
            animating = true;
        } else {
            pendingStart = true;
        }
        // While the ripple runs, the background oval takes the wave color. stop switches it back
        // to the background color from the attributes.
        if (useOvalBackground) {
            backgroundDrawable.getPaint().setColor(rippleColor);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse. The waves take
     * the new color at once, but the background oval keeps its color until the next start or stop.
     */
    public void setColor(String color) {
        rippleColor = Color.parseColor(color);
        waveOne.setWaveColor(rippleColor);
        waveTwo.setWaveColor(rippleColor);
    }

    public int getRippleColor() {
        return rippleColor;
    }

    public void stop() {
        if (useOvalBackground) {
            backgroundDrawable.getPaint().setColor(backgroundColor);
        }
        // Clearing this stops a later resize from restarting the waves.
        pendingStart = false;
        animating = false;
        waveOne.reset();
        waveTwo.reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * An oval whose bounds and alpha follow an animator running from scale 1 to maxScale, centred
     * on its base bounds.
     */
    private static class RippleWaveDrawable extends ShapeDrawable {
        private float scaleFactor;
        private ObjectAnimator animator;
        private Rect bounds;
        private Rect animatedBounds;
        private float alphaValue;
        private float maxScale;

        public RippleWaveDrawable(int color, float maxScale) {
            super(new OvalShape());
            getPaint().setColor(color);
            alphaValue = 1;
            this.maxScale = maxScale;
        }

        public void setWaveColor(int color) {
            getPaint().setColor(color);
        }

        public void setBaseBounds(Rect bounds) {
            setBounds(bounds);
            this.bounds = bounds;
            animatedBounds = new Rect(bounds);
        }

        public boolean startAnimation(int delay) {
            if (bounds == null) {
                return false;
            }

            if (animator == null) {
                // The property setter ignores its target argument and writes this drawable's
                // fields, so the animator needs no target object.
                animator = ObjectAnimator.ofFloat(null, new com.transitionseverywhere.utils.FloatProperty<RippleWaveDrawable>() {
                    @Override
                    public void setValue(RippleWaveDrawable view, float value) {
                        scaleFactor = value;
                        // Example: a 100×100 base at value 1.1 grows by 5 px on each side to
                        // (-5,-5,105,105). With maxScale 1.2, alpha falls to 0.5, which is about
                        // 127 of 255.
                        int widthInc = (int) (bounds.width() * (scaleFactor - 1) / 2);
                        int heightInc = (int) (bounds.height() * (scaleFactor - 1) / 2);

                        animatedBounds.left = bounds.left - widthInc;
                        animatedBounds.top = bounds.top - heightInc;
                        animatedBounds.right = bounds.right + widthInc;
                        animatedBounds.bottom = bounds.bottom + heightInc;
                        setBounds(animatedBounds);

                        alphaValue = 1 - (scaleFactor - 1) / (maxScale - 1);
                        setAlpha((int) (alphaValue * 255));
                    }
                }, 1, maxScale);

                animator.setDuration(1000);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(ValueAnimator.INFINITE);
            }

            // A running animator is left alone, so repeated start calls neither restart the wave
            // nor change its delay.
            if (!animator.isRunning()) {
                animator.setStartDelay(delay);
                animator.cancel();
                animator.start();
            }
            return true;
        }

        /**
         * Ending the animator, restoring the base bounds and setting alpha to 0 leaves the wave
         * invisible and ready for the next start.
         */
        public void reset() {
            if (animator != null) {
                animator.end();
            }
            if (bounds != null) {
                setBounds(bounds);
            }
            setAlpha(0);
        }
    }
}
