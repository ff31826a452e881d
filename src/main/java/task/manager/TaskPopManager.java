/*
 * Holds a queue of task pop-ups, re-sorted by TaskPopModel's natural order on every enqueue, and
 * shows the head on the current activity when flags and screen checks allow. enqueuePop adds a
 * model and calls tryShowPop. tryShowPop requires the pop to be enabled and not blocked, a
 * non-empty queue, no open TaskPopActivity, and a current activity that passes canShowPop. It then
 * sets the paused flag and shows the head on the UI thread. The paused flag stays set until
 * setPopPaused(false), so later tryShowPop calls show nothing until then.
 */
package task.manager;

import android.app.Activity;

import booter.ActivityBooter;
import booter.SplashUI;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.access.ProviderRegistry;

import friend.manager.FriendManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import login.FillInInfoUIV37;

import profile.SetupEditTextUI;
import profile.VerifyBindPhoneDialogUI;

import task.TaskPopActivity;
import task.data.TaskPopModel;

public class TaskPopManager {
    /**
     * Sorted queue whose head is the next pop to show. A shown model stays queued until removePop
     * is called.
     */
    private static List<TaskPopModel> popQueue = new ArrayList<>();

    private static boolean popPaused = false;
    private static boolean popEnabled = false;
    private static boolean popBlocked = false;

    public static void setPopPaused(boolean popPaused) {
        TaskPopManager.popPaused = popPaused;
    }

    /**
     * Synchronized on the class, so concurrent enqueues do not interleave the add and the sort.
     */
    public synchronized static void enqueuePop(TaskPopModel model) {
        AppLogger.i("taskpop", "receiveTaskPop model: " + model.toString());
        popQueue.add(model);
        Collections.sort(popQueue);
        tryShowPop();
    }

    public static void tryShowPop() {
        if (!popEnabled) {
            return;
        }
        if (popBlocked) {
            return;
        }
        if (!hasPendingPop()) {
            return;
        }
        if (TaskPopActivity.getCurrent() != null) return;
        Activity activity = AppUtils.getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (canShowPop(activity)) {
            AppLogger.e("taskpop", "initTaskPop model activity: " + activity.getClass().getName());
            // The paused check comes after canShowPop and the log line, so a paused call still
            // logs.
            if (popPaused) return;
            popPaused = true;
            if (popQueue.size() > 0) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Queue size is checked again on the UI thread, because it may have
                        // changed since the task was posted.
                        if (popQueue.size() > 0) {
                            TaskPopModel model = popQueue.get(0);
                            model.show(activity);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the head on the existing TaskPopActivity rather than on the current activity.
     */
    public static void showNextPop() {
        if (popQueue.size() > 0) {
            TaskPopModel model = popQueue.get(0);
            AppLogger.i("taskpop", "showNextPop model: " + model.toString());
            model.show(TaskPopActivity.getCurrent());
        }
    }

    public static boolean hasPendingPop() {
        return !popQueue.isEmpty();
    }

    public static void removePop(TaskPopModel model) {
        popQueue.remove(model);
    }

    /**
     * Also disables pops, so nothing shows until setPopEnabled(true).
     */
    public static void clearPops() {
        popQueue.clear();
        popEnabled = false;
    }

    /**
     * Rejects the pop when the app is not in the foreground, when the activity's splash record is
     * missing, dead or stopped, when an available provider has an order other than 1, on the
     * listed setup screens, or while friend auto-add is enabled.
     */
    private static boolean canShowPop(Activity activity) {
        if (!ActivityHelper.isAppRunOnForeground(activity))
            return false;
        ActivityBooter.SplashState splashState = ActivityBooter.findRecord(activity);
        if (splashState == null || !splashState.isAlive() || splashState.isStopped())
            return false;
        ProviderRegistry.Provider provider = ProviderRegistry.findAvailableProvider();
        if (provider != null && provider.isAvailable()) {
            if (provider.getOrder() != 1)
                return false;
        }
        if (activity instanceof SplashUI ||
                activity instanceof FillInInfoUIV37 ||
                activity instanceof SetupEditTextUI || activity instanceof VerifyBindPhoneDialogUI) {
            return false;
        }
        if (FriendManager2.isAutoAddEnabled())
            return false;
        return true;
    }

    public static void setPopEnabled(boolean popEnabled) {
        TaskPopManager.popEnabled = popEnabled;
    }

    public static boolean isPopBlocked() {
        return popBlocked;
    }

    public static void setPopBlocked(boolean popBlocked) {
        TaskPopManager.popBlocked = popBlocked;
    }
}
