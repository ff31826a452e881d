/*
 * Draws a single line of text and, when the text is wider than the view, scrolls it leftward
 * forever with an ObjectAnimator. initScroll measures the text and the container and finds a
 * vertically centred baseline, waiting for the first layout if the view has no height yet. It then
 * restarts the animation. The animator drives the viewX property through setViewX, which
 * invalidates so that onDraw paints the text at the new offset. The offset is saved with the view
 * state, and the animator is cancelled on detach.
 */
package common.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 水平自动滚动的文字
 */
public class AutoScrollTextView extends AppCompatTextView {
    public static final String TAG = AutoScrollTextView.class.getSimpleName();
    private float textWidth = 0; // 滚动的文字长度
    private float containerWidth = 0; // 滚动文字容器的长度
    private float viewX = 0; // view的位置
    private float baseline = 0; // 当前view的基准点
    private Paint paint = null;
    private long duration = 10000;
    private ObjectAnimator animator;
    private String text = "";

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化滚动
     */
    public void initScroll() {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // The text is captured here, so later setText calls are not drawn until initScroll runs
        // again.
        text = getText().toString();
        textWidth = paint.measureText(text); // 滚动的文字宽度
        containerWidth = getWidth(); // 获取view的宽度
        if (containerWidth == 0) { //如果view的宽度为0,获取 手机屏幕宽度
            containerWidth = getResources().getDisplayMetrics().widthPixels;
        }
        //获取基准点
        final int[] height = {getHeight()};
        if (height[0] == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first, so the baseline and animation are set up once rather than on
                    // every later layout pass.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    height[0] = getHeight();
                    AppLogger.d(TAG, "height ".concat(" ").concat(height[0] + ""));
                    // Centres the text vertically, using the fact that ascent is negative. For
                    // example, height 40, ascent -20 and descent 5 give 20 - (-15)/2 = 27.5.
                    baseline = height[0] / 2f - (paint.descent() + paint.ascent()) / 2f;
                    resetAnimation();
                }
            });
        } else {
            baseline = height[0] / 2f - (paint.descent() + paint.ascent()) / 2f;
            resetAnimation();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.savedViewX = viewX;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        viewX = savedState.savedViewX;
    }

    private void resetAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        // A restart always begins at offset 0, so any restored viewX is replaced whenever
        // initScroll runs.
        viewX = 0;
        invalidate();
        // Text that fits, for example width 200 in a 300 container, stays still at x 0.
        if (textWidth > containerWidth) {
            startAnimation();
        }
    }

    /**
     * Read only when startAnimation builds a new animator, so a change affects the next
     * initScroll, not a scroll that is already running.
     */
    public void setCostTime(long duration) {
        this.duration = duration;
    }

    public float getViewX() {
        return viewX;
    }

    //该方法必须要，属性动画要用
    public void setViewX(float x) {
        viewX = x;
        //通知重新刷新界面
        invalidate();
    }

    //开场动画
    private void startAnimation() {
        // The "viewX" name makes the animator call setViewX through reflection. It moves from 0 to
        // -textWidth, so the text fully leaves on the left before jumping back to 0.
        animator = ObjectAnimator.ofFloat(this, "viewX", 0, -textWidth);
        animator.setDuration(duration);
        // The two-second start delay applies only to the first run; repeats restart immediately.
        animator.setStartDelay(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Replaces TextView drawing entirely: only the captured text is drawn, on one line, at
        // viewX.
        canvas.drawText(text, viewX, baseline, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops further setViewX calls and redraws once the view leaves the window.
        if (animator != null) {
            animator.cancel();
        }
        clearAnimation();
        super.onDetachedFromWindow();
    }

    public static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public float savedViewX = 0;

        private SavedState(Parcel parcel) {
            super(parcel);
            // Must read in the same order that writeToParcel writes: superclass state first, then
            // the float.
            savedViewX = parcel.readFloat();
        }

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(savedViewX);
        }
    }

}
