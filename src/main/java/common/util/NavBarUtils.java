/*
 * Helpers for the system navigation bar and screen size. hasNavigationBar looks among the decor
 * view's direct children for a view whose resource entry name is navigationBarBackground.
 * getNavigationBarHeight reads the platform dimen navigation_bar_height, and setInsetsListener
 * compares that height with the bottom window inset to report whether the bar shows. getScreenSize
 * returns width and height, preferring the display's real size over the app-visible metrics.
 */
package common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

public class NavBarUtils {

    /**
     * Check if the activity's decor view has a navigation bar background
     */
    public static boolean hasNavigationBar(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView != null) {
            // Only direct children of the decor view are examined, not deeper descendants.
            for (int i = 0; i < decorView.getChildCount(); i++) {
                final int id = decorView.getChildAt(i).getId();
                String packageName = decorView.getChildAt(i).getContext().getPackageName();
                // -1 is View.NO_ID; skipping it avoids asking Resources for a name that does not
                // exist.
                if (id != -1) {
                    String resName = activity.getResources().getResourceEntryName(id);
                    if ("navigationBarBackground".equals(resName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Listen for window insets callback
     */
    public static void setInsetsListener(Activity activity, final InsetsCallback callback) {
        if (activity == null) {
            return;
        }
        // The height is read once, when the listener is installed, and reused for every later
        // insets pass.
        final int navigationBarHeight = getNavigationBarHeight(activity);
        // The insets listener API exists only from API 20, so on older releases nothing is
        // registered and the callback never fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    int state = 0;
                    boolean visible = false;
                    if (insets != null) {
                        state = insets.getSystemWindowInsetBottom();
                        // Visible means the bottom inset equals the bar height exactly. Example:
                        // with a 144 px bar, inset 144 reports (true, 144) and inset 0 reports
                        // (false, 0).
                        visible = state == navigationBarHeight;
                    }
                    if (callback != null) {
                        // Larger insets, such as a bottom inset of 800 px, produce no callback at
                        // all.
                        if (state <= navigationBarHeight)
                            callback.onInsetsChanged(visible, state);
                    }
                    // Passing the insets on to the view's default handling keeps the normal layout
                    // behaviour that setting a listener would otherwise replace.
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int rid = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        // getIdentifier returns 0 when the dimen is not found, and then the height stays 0.
        if (rid > 0) {
            height = resources.getDimensionPixelSize(rid);
        }
        return height;
    }


    /**
     * 获取屏幕尺寸(代码隐藏窗口也可以获取)
     *
     * @return The size of screen
     */
    public static int[] getScreenSize(Context context) {
        int[] values = new int[2];
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels; // 屏幕宽

        int screenHeight = dm.heightPixels; // 屏幕高

        try {
            Point point = new Point();
            // getRealSize is called by reflection. If that fails, the values from getMetrics
            // remain, which can leave out system decorations such as the navigation bar.
            Display.class.getMethod("getRealSize", Point.class).invoke(display, point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (Exception e) {
        }
        // Index 0 holds the width and index 1 the height.
        values[0] = screenWidth;
        values[1] = screenHeight;
        return values;
    }


    public interface InsetsCallback {
        void onInsetsChanged(boolean isVisible, int height);
    }

}
