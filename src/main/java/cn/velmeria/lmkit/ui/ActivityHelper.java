/*
 * Static helpers around InputMethodManager and ActivityManager: hiding and showing the soft
 * keyboard, and checking whether an Activity or this app is still alive or in front. The keyboard
 * methods return quietly on null arguments or a missing system service.
 */
package cn.velmeria.lmkit.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Activity 相关工具: 软键盘, 运行状态, 前后台.
 */
public class ActivityHelper {

    /**
     * Milliseconds that showSoftInput waits before asking for the keyboard.
     */
    private static final long SHOW_SOFT_INPUT_DELAY = 200;

    /**
     * 收起 Activity 当前焦点处的软键盘.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // hideSoftInputFromWindow needs a window token, so when no view has focus the decor view's
        // token is used instead.
        hideSoftInput(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 收起 view 所在窗口的软键盘, 用于拿不到 Activity 的场合 (如对话框里的输入框).
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 收起软键盘, 用于没有具体输入框的场合 (如对话框关闭).
     */
    public static void defaultHideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive skips the call when no view in this process is currently served by the input
        // method.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 稍后弹出软键盘, 等待 View 布局完成.
     */
    public static void showSoftInput(final Context context, final View view) {
        if (view == null) {
            return;
        }
        // Posting on the view runs the request on its UI thread after the delay, which gives
        // layout time to attach the view to a window.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInputNow(context, view);
            }
        }, SHOW_SOFT_INPUT_DELAY);
    }

    public static void showSoftInputNow(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The keyboard is shown for the focused view, so focus is taken first. SHOW_IMPLICIT marks
        // the request as not made explicitly by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * @return Activity 是否还在运行 (未结束, 未销毁)
     */
    public static boolean isActivityRunning(Activity activity) {
        // isDestroyed needs API 17 or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * @return 本应用任务栈中是否有该类名的 Activity
     */
    @SuppressWarnings("deprecation")
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every task the platform will report. className must be the
        // fully qualified name, because it is compared with ComponentName.getClassName.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (matches(task.topActivity, className) || matches(task.baseActivity, className)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(ComponentName component, String className) {
        // Uses an exact string match, so a short class name never matches.
        return component != null && component.getClassName().equals(className);
    }

    /**
     * @return 本应用是否在前台
     */
    public static boolean isAppRunOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name counts, so secondary processes
            // such as "pkg:remote" are ignored. The importance must be exactly FOREGROUND; a
            // merely visible process does not count.
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
