package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.c.b_2;
import zhy.com.highlight.e.a_2;

/**
 * Stand-in for the HighLight guide library (outside code): a mask over the activity with a hole
 * over each target and a tip layout placed by a position callback. Targets are shown one at a
 * time; a tap moves to the next, and the remove listener runs after the last.
 */
public class HighLight {

    /**
     * Places a tip relative to the target rectangle.
     */
    public abstract static class OnPosCallback {
        /**
         * @param rightMargin  space right of the target
         * @param bottomMargin space below the target
         * @param rect         the target on screen
         * @param marginInfo   fill leftMargin/topMargin/rightMargin/bottomMargin (-1 = unset)
         */
        public abstract void getPos(float rightMargin, float bottomMargin, RectF rect, MarginInfo marginInfo);
    }

    public static class MarginInfo {
        public float leftMargin = -1;
        public float topMargin = -1;
        public float rightMargin = -1;
        public float bottomMargin = -1;
    }

    public interface OnRemoveCallback {
        void onRemove();
    }

    public interface OnNextCallback {
        void onNext(a_2 target, View anchorView, View tipView);
    }

    private final Context context;
    private final List<a_2> targets = new ArrayList<>();
    private final List<OnPosCallback> callbacks = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private int maskColor = 0xCC000000;
    private OnRemoveCallback removeCallback;
    private OnNextCallback nextCallback;
    private FrameLayout maskView;
    private int current = -1;

    public HighLight(Context context) {
        this.context = context;
    }

    public HighLight a(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight b(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    public HighLight a(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    public HighLight a(View anchor, int layoutId, OnPosCallback callback, b_2 shape) {
        a_2 target = new a_2();
        target.anchor = anchor;
        target.layoutId = layoutId;
        targets.add(target);
        callbacks.add(callback);
        return this;
    }

    public HighLight a(int anchorId, int layoutId, OnPosCallback callback, b_2 shape) {
        a_2 target = new a_2();
        target.anchorId = anchorId;
        target.layoutId = layoutId;
        targets.add(target);
        callbacks.add(callback);
        return this;
    }

    public HighLight a(OnRemoveCallback callback) {
        removeCallback = callback;
        return this;
    }

    public HighLight a(OnNextCallback callback) {
        nextCallback = callback;
        return this;
    }

    /**
     * @return the mask while shown, else null
     */
    public View c() {
        return maskView;
    }

    /**
     * Shows the first target.
     */
    public void d() {
        Activity activity = findActivity(context);
        if (activity == null || targets.isEmpty()) {
            return;
        }
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                if (getWidth() > 0 && getHeight() > 0 && current >= 0) {
                    Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    maskCanvas.drawColor(maskColor);
                    Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
                    clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    // Every hole is drawn with a new b_2, so the shape passed with each target is
                    // ignored and every light is a rectangle, unlike HighLight, which draws each
                    // target with the light shape given for it.
                    new b_2().draw(maskCanvas, targets.get(current).rect, clear);
                    canvas.drawBitmap(mask, 0, 0, null);
                    mask.recycle();
                }
                super.dispatchDraw(canvas);
            }
        };
        maskView.setWillNotDraw(false);
        if (intercept) {
            maskView.setClickable(true);
        }
        // Setting a click listener makes the mask clickable whatever intercept holds, so touches
        // on the mask never reach the views under it, unlike HighLight, where intercept(false)
        // lets them through.
        maskView.setOnClickListener(v -> {
            if (autoRemove) {
                e();
            }
        });
        root.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        current = -1;
        showNext(root);
    }

    /**
     * Moves to the next target, or removes the mask after the last one.
     */
    public void e() {
        if (maskView == null) {
            return;
        }
        showNext((ViewGroup) maskView.getParent());
    }

    private void showNext(ViewGroup root) {
        current++;
        if (current >= targets.size() || root == null) {
            if (root != null) {
                root.removeView(maskView);
            }
            maskView = null;
            current = -1;
            if (removeCallback != null) {
                removeCallback.onRemove();
            }
            return;
        }
        maskView.removeAllViews();
        a_2 target = targets.get(current);
        View anchor = target.anchor != null ? target.anchor : root.findViewById(target.anchorId);
        int[] location = new int[2];
        if (anchor != null) {
            anchor.getLocationInWindow(location);
            target.rect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        }
        target.tip = LayoutInflater.from(context).inflate(target.layoutId, maskView, false);
        MarginInfo margin = new MarginInfo();
        OnPosCallback callback = callbacks.get(current);
        if (callback != null) {
            callback.getPos(root.getWidth() - target.rect.right, root.getHeight() - target.rect.bottom, target.rect, margin);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = (margin.leftMargin < 0 && margin.rightMargin >= 0 ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT)
                | (margin.topMargin < 0 && margin.bottomMargin >= 0 ? android.view.Gravity.BOTTOM : android.view.Gravity.TOP);
        lp.leftMargin = (int) Math.max(margin.leftMargin, 0);
        lp.topMargin = (int) Math.max(margin.topMargin, 0);
        lp.rightMargin = (int) Math.max(margin.rightMargin, 0);
        lp.bottomMargin = (int) Math.max(margin.bottomMargin, 0);
        maskView.addView(target.tip, lp);
        maskView.invalidate();
        if (nextCallback != null) {
            nextCallback.onNext(target, anchor, target.tip);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
