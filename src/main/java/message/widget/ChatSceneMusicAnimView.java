/*
 * Animates a 16dp bitmap along a quadratic Bézier curve while fading it in to 0.8 alpha and back
 * out, then repeats. create() places the view off-screen and derives the start, end and control
 * points from an anchor view. startAnimation then plays two animators together: a curve animator,
 * whose updates move the view through onAnimationUpdate, and an alpha animator. When the set ends,
 * the weakly held handler restarts it after 2500 ms. release() removes pending restarts, cancels
 * the set, drops its listeners and detaches the view from its parent.
 */
package message.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * 聊天场景中的音符动画。
 */

public class ChatSceneMusicAnimView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Drawn at the view's top-left in onDraw and passed to the canvas unchecked, so it must be set
     * before the first draw.
     */
    private Bitmap       bitmap;
    private Paint        paint;
    /**
     * Start, end and control points of the flight path, in the coordinates that setX/setY use;
     * create() derives them from the anchor view's window location.
     */
    private Point        startPoint;
    private Point        endPoint;
    private Point        controlPoint;
    private ValueAnimator animator;
    private AnimatorSet      animatorSet;
    /**
     * Restarts animatorSet after each pass; created once in init, so every pass goes through the
     * same handler.
     */
    private ChatSceneMusicAnimHandler handler;

    public ChatSceneMusicAnimView(Context context) {
        this(context, null);
    }

    public ChatSceneMusicAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatSceneMusicAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        handler = new ChatSceneMusicAnimHandler(this);
    }

    public void setImageResource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 设置坐标点
     *
     * @param startPoint   起点
     * @param endPoint     终点
     * @param controlPoint 控制点
     */
    public void setPoints(Point startPoint, Point endPoint, Point controlPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.controlPoint = controlPoint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always reports a 16dp square.
        int size = ViewHelper.dp2px(AppUtils.getContext(), 16);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
        super.onDraw(canvas);
    }

    public void startAnimation(int delay) {
        if (startPoint == null || endPoint == null) {
            return;
        }

        // The guard above does not check controlPoint, yet PointEvaluator reads it on every frame,
        // so setPoints must supply a non-null control point.
        animator = ValueAnimator.ofObject(new PointEvaluator(controlPoint), startPoint, endPoint);
        animator.setDuration(2000);
        animator.addUpdateListener(this);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Alpha rises to 0.8 and falls back to 0 over the same 2000 ms as the motion, so the note
        // has faded out by the time it reaches the end point.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 0.8f, 0.0f);
        alpha.setDuration(2000);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, alpha);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Loops the animation: 2500 ms after each pass the handler restarts the same set
                // with zero delay. Example: startAnimation(500) waits 500 ms, flies for 2000 ms,
                // pauses 2500 ms, then repeats without the initial 500 ms.
                handler.sendEmptyMessageDelayed(1, 2500);
            }
        });

        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        animatorSet.setStartDelay(delay);
        animatorSet.start();
    }

    public void release() {
        if (handler != null) {
            // Drops a pending restart before cancelling; the view is then detached from its
            // parent, which must be a ViewGroup.
            handler.removeMessages(1);
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
        if (animator != null) {
            animator.removeUpdateListener(this);
        }
        ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Moves the view's left/top edge to the evaluated curve point and redraws.
        Point point = (Point) animation.getAnimatedValue();
        setX(point.x);
        setY(point.y);
        invalidate();
    }

    public static ChatSceneMusicAnimView create(View view, Bitmap bitmap, Context context) {
        // 设置属性。
        ChatSceneMusicAnimView musicAnimView = new ChatSceneMusicAnimView(context);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Parks the view off-screen until the first animation frame moves it, including during any
        // start delay.
        musicAnimView.setX(-100);
        musicAnimView.setY(-100);
        musicAnimView.setImageResource(bitmap);
        // Example with the anchor at (300, 800) and 1dp = 2px: start (278, 796), end (270, 754),
        // control (264, 794), so the note rises 21dp while bowing to the left.
        musicAnimView.setPoints(new Point(location[0] - ViewHelper.dp2px(context, 11), location[1] - ViewHelper.dp2px(context, 2)),
                new Point(location[0] - ViewHelper.dp2px(context, 15), location[1] - ViewHelper.dp2px(context, 23)),
                new Point(location[0] - ViewHelper.dp2px(context, 18), location[1] - ViewHelper.dp2px(context, 3)));
        return musicAnimView;
    }

    public static class ChatSceneMusicAnimHandler extends Handler {

        /**
         * Weak, so a queued message does not keep a detached view alive; once the view is
         * collected, the message does nothing.
         */
        private WeakReference<ChatSceneMusicAnimView> viewRef;

        public ChatSceneMusicAnimHandler(ChatSceneMusicAnimView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ChatSceneMusicAnimView view = viewRef.get();
                // Ignores the message if the view is gone or no animation has been started yet.
                if (view != null && view.animatorSet != null) {
                    view.animatorSet.setStartDelay(0);
                    view.animatorSet.start();
                }
            }
        }
    }

    public static class PointEvaluator implements TypeEvaluator {

        private Point controlPoint;

        public PointEvaluator(Point controlPoint) {
            this.controlPoint = controlPoint;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Point) startValue, (Point) endValue);
        }

        // 二次贝塞尔曲线插值。
        public Point interpolate(float t, Point p0, Point p2) {
            final Point p = new Point();
            // B(t) = (1-t)²·P0 + 2t(1-t)·C + t²·P2, where t has already passed through the
            // accelerate-decelerate interpolator. Example with the points above at t = 0.5: x =
            // 69.5 + 132 + 67.5 = 269 and y = 199 + 397 + 188.5 = 784.5, which truncates to 784.
            float x = (1 - t) * (1 - t) * p0.x + 2 * t * (1 - t) * controlPoint.x + t * t * p2.x;
            float y = (1 - t) * (1 - t) * p0.y + 2 * t * (1 - t) * controlPoint.y + t * t * p2.y;
            p.x = (int) x;
            p.y = (int) y;
            return p;
        }
    }
}
