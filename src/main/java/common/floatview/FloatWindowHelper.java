package common.floatview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.velmeria.lmkit.ui.ViewHelper;

import common.floatview.drag.DraggableFloatView;

/**
 * Adds one draggable view to the window manager as an overlay and removes it again, keeping the
 * view, the window manager, the layout params and a shown flag in static fields. show() always
 * calls hide() first, and each successful removal drops the view, so each later show builds a
 * fresh view. The params object is passed to the view before addView, so drags change the same
 * params that were used to place the window.
 */
public class FloatWindowHelper {

    private static DraggableFloatView floatView;
    private static WindowManager windowManager;
    private static LayoutParams layoutParams;

    private static boolean shown = false;

    public static void show(Context context) {
        try {
            hide();

            // The old view is kept only if hide() did not remove it, for example when it was never
            // attached.
            if (floatView == null) {
                floatView = new DraggableFloatView(context);
            }

            layoutParams = new LayoutParams();
            windowManager = getWindowManager(context);
            // The window type depends on the API level: the overlay type from O, the phone type on
            // N, and below N the phone type or a toast window, chosen by whether the overlay
            // permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                // without the overlay permission fall back to a toast window
                String packageName = context.getPackageName();
                if (context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName)
                        == PackageManager.PERMISSION_GRANTED) {
                    layoutParams.type = LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = LayoutParams.TYPE_TOAST;
                }
            }

            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input still goes to the app underneath.
            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.START | Gravity.TOP;

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int maxWidth = metrics.widthPixels;
            int maxHeight = metrics.heightPixels;
            // With START|TOP gravity this puts the window near the bottom-right corner: for
            // example, on a 1080 by 1920 screen where dp2px returns 240 for 80 and 450 for 150, x
            // is 840 and y is 1470.
            layoutParams.x = maxWidth - ViewHelper.dp2px(context, 80);
            layoutParams.y = maxHeight - ViewHelper.dp2px(context, 150);
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            floatView.setParams(layoutParams);
            windowManager.addView(floatView, layoutParams);
            shown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hide() {
        if (floatView != null) {
            boolean isAttachedToWindow = true;
            // Below KitKat the attach state cannot be queried, so the view is assumed to be
            // attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isAttachedToWindow = floatView.isAttachedToWindow();
            }

            if (shown && isAttachedToWindow && windowManager != null) {
                windowManager.removeView(floatView);
                // The view is dropped after removal, so the next show() makes a new one.
                floatView = null;
            }
        }
    }

    @SuppressWarnings("ResourceType")
    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

}
