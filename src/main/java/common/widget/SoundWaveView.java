/*
 * Shows a pulsing sound-wave effect from two stacked views in an inflated layout, each scaled up
 * and faded out by an endlessly repeating animator. Attributes choose a solid oval color or a
 * background image, plus the maximum scale, the cycle duration and the second wave's delay. start
 * builds new animators only when not already started, and it holds the second one back by the
 * delay. stop, also run on detach, cancels the animators, restores scale and alpha and removes the
 * delayed image swap. The only constructor takes an attribute set.
 */
package common.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.velmeria.pengpeng.R;

/**
 * 声浪视图
 */
@Deprecated
public class SoundWaveView extends RelativeLayout {
    private View shapeViewOne;
    private View shapeViewTwo;
    private ObjectAnimator scaleAnimatorOne;
    private ObjectAnimator scaleAnimatorTwo;
    /**
     * Guards start, so a second call while the waves run does not create and start extra
     * animators.
     */
    private boolean started;
    /**
     * A delayed task that gives the second view the background image. It is kept so that stop can
     * remove it if it has not run yet.
     */
    private Runnable backgroundSwap;

    private float scale;
    private int duration;
    private int delay;
    private boolean useBackgroundImage;
    private int backgroundResId;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SoundWaveView, 0, 0);
        int color = a.getColor(1, getResources().getColor(cn.jiubanapp.android.R.color.v5_theme_color));
        // A local value that is stored through setScale below. The animators read the field when
        // start builds them.
        float scale = a.getFloat(3, 1.2f);

        backgroundResId = a.getResourceId(5, 0);
        useBackgroundImage = a.getBoolean(2, false);
        duration = a.getInt(0, 1000);
        delay = a.getInt(4, 500);

        LayoutInflater.from(getContext()).inflate(cn.jiubanapp.android.R.layout.custom_voice_anim_view, this ,true);

        shapeViewOne = findViewById(cn.jiubanapp.android.R.id.voice_anim_view_shape_1);
        shapeViewTwo = findViewById(cn.jiubanapp.android.R.id.voice_anim_view_shape_2);

        // In image mode only the first view gets the image at once. The second keeps its layout
        // background until the delayed task runs.
        if (useBackgroundImage){
            setBackGround(backgroundResId);
        }else {
            setColor(color);
        }
        setScale(scale);

        setClipChildren(false);// 控制子控件超出父控件的部分也能显示
        setAnimationCacheEnabled(false);// 关闭控件动画缓存优化
        setDrawingCacheEnabled(false);// 关闭控件绘图缓存优化
        setWillNotCacheDrawing(true);// 关闭控件绘图缓存优化
        setChildrenDrawingCacheEnabled(false);// 关闭子控件绘图缓存优化
    }

    public void setColor(int color) {
        // One ShapeDrawable instance backs both views.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        shapeViewOne.setBackgroundDrawable(drawable);
        shapeViewTwo.setBackgroundDrawable(drawable);
    }

    public void setBackGround(int resId){
        shapeViewOne.setBackgroundResource(resId);
    }

    public void setScale(float scale) {
        // Takes effect on the next start, since running animators keep the scale they were built
        // with.
        this.scale = scale;
    }

    public void start() {
        if (!started) {
            scaleAnimatorOne = createScaleAnimator(shapeViewOne);
            scaleAnimatorTwo = createScaleAnimator(shapeViewTwo);
            // Without a handler, as before the view is attached, the image swap is skipped while
            // the delay on the second animator still applies.
            if (useBackgroundImage && getHandler() != null){
                getHandler().postDelayed(backgroundSwap = new Runnable() {
                    @Override
                    public void run() {
                        shapeViewTwo.setBackgroundResource(backgroundResId);
                    }
                }, delay);
                scaleAnimatorTwo.setStartDelay(delay);
            }else {
                scaleAnimatorTwo.setStartDelay(delay);
            }
            scaleAnimatorOne.start();
            scaleAnimatorTwo.start();
            started = true;
        }
    }

    public void stop() {
        if (scaleAnimatorOne != null) {
            scaleAnimatorOne.cancel();
            scaleAnimatorOne = null;
        }
        if (scaleAnimatorTwo != null) {
            scaleAnimatorTwo.cancel();
            scaleAnimatorTwo = null;
        }
        // Resetting scale and alpha is needed because cancel leaves each view at the frame it had
        // reached.
        shapeViewOne.setScaleX(1f);
        shapeViewOne.setScaleY(1f);
        shapeViewOne.setAlpha(1f);

        shapeViewTwo.setScaleX(1f);
        shapeViewTwo.setScaleY(1f);
        shapeViewTwo.setAlpha(1f);
        started = false;

        if (getHandler() != null){
            // Clears the pending delayed background swap posted by this view.
            getHandler().removeCallbacks(backgroundSwap);
        }
    }

    private ObjectAnimator createScaleAnimator(View view) {
        // Example with the defaults 1.2 and 1000 ms: each view grows from its own size to 120
        // percent while alpha drops from 1 to 0, then snaps back and repeats. The default 500 ms
        // delay keeps the second wave half a cycle behind.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, scale),
                PropertyValuesHolder.ofFloat("scaleY", 1f, scale),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        scaleAnimator.setDuration(duration);
        scaleAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        return scaleAnimator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
