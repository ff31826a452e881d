/*
 * Static View utilities: unit conversion from display metrics, keyboard and status bar height,
 * visibility and ViewStub helpers, measuring and locating views, widening touch areas, and drawing
 * views or bitmaps into new bitmaps. metrics and getStatusBarHeight fall back to
 * AppUtils.getContext() when given a null Context.
 */
package cn.velmeria.lmkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.AppUtils;

/**
 * View 相关的工具方法: 尺寸换算, 位置, 截图, ViewStub 与文字省略.
 */
public class ViewHelper {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest value for positive inputs; for
        // example, 10 dp at density 2.75 is 27.5 px and gives 28.
        return (int) (dp2pxf(context, dp) + 0.5f);
    }

    public static float dp2pxf(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static int px2dp(Context context, float px) {
        // For example, 100 px at density 3 gives 33.33 + 0.5, which is truncated to 33.
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // COMPLEX_UNIT_SP uses scaledDensity, so the user's font scale is included.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)) + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        // A null context falls back to the application context from AppUtils.
        return (context != null ? context : AppUtils.getContext()).getResources().getDisplayMetrics();
    }

    public static int getDefaultDisplayWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getDefaulDisplayHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = (context != null ? context : AppUtils.getContext()).getResources();
        // Looks up the framework dimension by name; the result is 0 when the platform defines
        // none.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * 当前软键盘高度: 屏幕高度减去窗口可见区域的底边.
     */
    public static int getKeyBoardHeight(Context context) {
        Activity activity = findActivity(context);
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        Rect rect = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        // For example, a root height of 2000 with a visible frame ending at 1200 gives 800.
        // Negative differences are clamped to 0.
        int height = decorView.getRootView().getHeight() - rect.bottom;
        return Math.max(height, 0);
    }

    private static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so the check runs inside the loop. The chain ends
        // at a base context that is not a wrapper, and null is returned then, as for an
        // application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // An unchecked cast: a wrong T shows up as a ClassCastException at the caller's
        // assignment.
        return (T) parent.findViewById(id);
    }

    public static void setVisibility(boolean visible, View... views) {
        for (View view : views) {
            if (view != null) {
                // Hidden views use GONE, so they take no layout space.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static void setViewVisibility(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void removeViewFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static void disableOverScrollMode(View view) {
        if (view != null) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * ViewStub 尚未展开时展开它.
     */
    public static void inflateViewStubIfNeed(View view) {
        // An inflated ViewStub removes itself from its parent, so a non-null parent means it has
        // not been inflated yet. Inflating twice would throw.
        if (view instanceof ViewStub && view.getParent() != null) {
            ((ViewStub) view).inflate();
        }
    }

    /**
     * @return ViewStub 是否已展开
     */
    public static boolean checkViewStub(ViewStub viewStub) {
        // Uses the same parent rule; a null stub counts as inflated.
        return viewStub == null || viewStub.getParent() == null;
    }

    public static ColorStateList getColorStateList(Resources resources, int id) {
        return resources.getColorStateList(id);
    }

    public static Drawable getDrawable(int resId) {
        return AppUtils.getContext().getResources().getDrawable(resId);
    }

    /**
     * @return 名为 name 的 drawable 资源 id, 没有时为 0
     */
    public static int getDrawableIdWithName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void setTextViewLeftDrawable(TextView textView, int resId, int paddingDp) {
        Drawable drawable = textView.getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(dp2px(textView.getContext(), paddingDp));
    }

    /**
     * 文字超过 maxWidth (dp) 时在末尾省略.
     */
    public static void setEllipsize(TextView textView, CharSequence text, float maxWidth) {
        if (text == null) {
            textView.setText(null);
            return;
        }
        // maxWidth is in dp and is converted to pixels. The text is measured with the TextView's
        // own paint, so its current text size and typeface apply.
        float avail = dp2pxf(textView.getContext(), maxWidth);
        textView.setText(TextUtils.ellipsize(text, textView.getPaint(), avail, TextUtils.TruncateAt.END));
    }

    public static float getStringWidth(String text, float textSize) {
        // textSize is in pixels; a null text is measured as empty and gives 0.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        return paint.measureText(text == null ? "" : text);
    }

    public static void measureView(ViewGroup parent, View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With an UNSPECIFIED parent spec, an exact layout size yields EXACTLY that size, while
        // MATCH_PARENT and WRAP_CONTENT yield UNSPECIFIED, so the child takes its natural size.
        // Read the result from getMeasuredWidth and getMeasuredHeight.
        int widthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.width);
        int heightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.height);
        child.measure(widthSpec, heightSpec);
    }

    public static Point getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    public static Point getLocationOnWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    public static Rect getLocalVisibleRect(View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        return rect;
    }

    /**
     * @return View 在屏幕上的区域
     */
    public static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * @return View 在窗口中的区域
     */
    public static RectF getViewBounds(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * @return x 限制在 rect 左右边界之内的值
     */
    public static int checkOutOfBoundsX(Rect rect, int x) {
        // Clamps x into [left, right]; with left 10 and right 100, 150 becomes 100 and -5 becomes
        // 10.
        return Math.max(rect.left, Math.min(rect.right, x));
    }

    public static int checkOutOfBoundsY(Rect rect, int y) {
        return Math.max(rect.top, Math.min(rect.bottom, y));
    }

    /**
     * 扩大 View 的点击区域 (像素).
     */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        // The parent must already be a View. The work is posted so that the hit rect is read after
        // layout.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                // Each edge moves outward by its own pixel amount; the argument order is top,
                // bottom, left, right.
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                // A parent holds only one TouchDelegate, so this replaces any earlier one set on
                // the same parent, including one for a sibling.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    public static Bitmap createBitmapFromView(View view) {
        // Bitmap.createBitmap rejects zero sizes, so a view that has not been laid out gives a 1x1
        // bitmap instead.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * @return Activity 当前画面的截图
     */
    public static Bitmap createActivitySnapshot(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return createBitmapFromView(activity.getWindow().getDecorView());
    }

    /**
     * 把 overlays 依次画在 background 之上, 缩放到同样大小.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap[] overlays) {
        if (background == null) {
            return null;
        }
        // Copying into a mutable ARGB_8888 bitmap leaves the caller's background untouched and
        // lets the canvas draw into the copy.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Rect dst = new Rect(0, 0, result.getWidth(), result.getHeight());
        if (overlays != null) {
            for (Bitmap overlay : overlays) {
                if (overlay != null) {
                    // A null source rect takes the whole overlay and stretches it to fill dst.
                    // Later overlays are drawn on top of earlier ones.
                    canvas.drawBitmap(overlay, null, dst, null);
                }
            }
        }
        return result;
    }
}
