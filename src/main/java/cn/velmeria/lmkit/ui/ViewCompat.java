/*
 * Thin wrappers that call View methods for animation-timed invalidation and transition names
 * directly. Also provides a Context themed with the device-default light alert dialog style.
 */
package cn.velmeria.lmkit.ui;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

/**
 * View 与主题的兼容方法.
 */
public class ViewCompat {

    /**
     * @return 使用浅色对话框主题的 Context, 用于对话框和其中的布局
     */
    public static Context getLightContextThemeWrapper(Context context) {
        // Layouts inflated with the returned Context resolve theme attributes from that dialog
        // theme.
        return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static String getTransitionName(View view) {
        return view.getTransitionName();
    }

    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
