/*
 * Base for queued task pops. show inflates the subclass layout in a dialog base and lets
 * bindViewData fill it. It then either starts the pop activity and installs the view once that
 * activity is ready, or swaps the view into the activity already open. Either way, the pop then
 * removes itself from the queue. The static display mode is shared by every pop: mode 0 shows the
 * background and exit button and wires dismissal, while mode 1 hides them and leaves dismissal to
 * the subclass.
 */
package task.data;

import android.app.Activity;
import android.view.ViewGroup;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;

import task.TaskPopActivity;
import task.manager.TaskPopManager;
import task.widget.TaskPopView;

public abstract class TaskPopModel implements Comparable, TaskPopView.DismissListener {

    /**
     * 弹窗显示的样式（0：显示背景与关闭按钮，1：隐藏背景与关闭按钮）
     */
    private static int displayMode;

    @Override
    public int compareTo(Object o) {
        return comparePriority((TaskPopModel) o);
    }

    /**
     * 绑定布局视图的数据
     *
     * @param pop 布局视图
     * @return 是否设置成功
     */
    protected abstract boolean bindViewData(ViewGroup pop);

    /**
     * Layout resource that show inflates into the dialog base before bindViewData runs.
     */
    public abstract int getLayoutId();

    /**
     * @return 弹窗优先级
     */
    protected abstract int getPriority();

    /**
     * @return 展示时是否启动粒子效果
     */
    protected abstract boolean isActivityStyle();

    /**
     * Changes the mode for every pop, not just this one, until it is set again. onDismissed sets
     * it back to 0.
     */
    public static void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * 展示对应弹窗
     */
    public void show(Activity context) {
        // Each early return clears the queue's paused flag so later pops are not held up.
        if (context == null) {
            AppLogger.e("TaskPopBaseModel.showPop context is null");
            TaskPopManager.setPopPaused(false);
            return;
        }
        if (context.isFinishing()) {
            AppLogger.e("TaskPopBaseModel.showPop " + "context: " + context + " finishing or finished");
            TaskPopManager.setPopPaused(false);
            return;
        }
        int layoutId = getLayoutId();
        TorvedorDialogBase dialogBase = new TorvedorDialogBase(context);

        dialogBase.setContentView(layoutId);
        ViewGroup pop = (ViewGroup) dialogBase.getView();
        // Must run before either display branch, because a false result keeps the pop off screen.
        boolean isSetOk = bindViewData(pop);
        if (!isSetOk) {
            AppLogger.e("leetag", "bindViewData error");
            TaskPopManager.removePop(this);
            // With no pop activity open, only the pause is cleared. With one open, onOverlayClick
            // shows the next queued pop or finishes the activity.
            if (TaskPopActivity.getCurrent() == null) {
                TaskPopManager.setPopPaused(false);
            } else { // 活动中，确保播放队列的下一个,数据错误不需要阻塞
                onOverlayClick();
            }
            TaskPopManager.setPopPaused(false);
            return;
        }
        if (TaskPopActivity.getCurrent() == null) {
            // onPopReady runs once the new activity is ready, so the pause is cleared inside it
            // rather than here.
            TaskPopActivity.show(context, new TaskPopActivity.PopCallback() {
                @Override
                public void onPopReady(TaskPopActivity activity) {
                    AppLogger.d("leetag", "showPop activity onCreated");
                    TaskPopView contentView = new TaskPopView(activity);
                    contentView.setContentView(pop);
                    switch (displayMode) {
                        case 0:
                            dialogBase.setBgAndExitVisiable(true);
                            contentView.bindDismissClick(dialogBase.getExitView());
                            contentView.setOnDismissListener(TaskPopModel.this);
                            break;
                        case 1: //  去掉背景图
                            dialogBase.setBgAndExitVisiable(false);
                            break;
                        default:
                            break;
                    }
                    activity.setContentView(contentView);
                    if (isActivityStyle())
                        contentView.startParticles(displayMode);
                    contentView.playEntranceAnimation();
                    contentView.playBackgroundAnimation();
                    TaskPopManager.setPopPaused(false);
                }
            });
        } else {
            AppLogger.d("leetag", "showPop in activity");
            TaskPopView contentView = TaskPopActivity.getCurrent().getPopView();
            contentView.setContentView(pop);
            switch (displayMode) {
                case 0:
                    dialogBase.setBgAndExitVisiable(true);
                    contentView.bindDismissClick(dialogBase.getExitView());
                    contentView.setOnDismissListener(TaskPopModel.this);
                    break;
                case 1: //  去掉背景图
                    dialogBase.setBgAndExitVisiable(false);
                    break;
                default:
                    break;
            }
            contentView.playEntranceAnimation();
            // Particles are stopped for pops that are not activity style, because the reused view
            // may still be running them from the previous pop.
            if (isActivityStyle())
                contentView.startParticles(displayMode);
            else
                contentView.stopParticles();
        }
        // Runs right after either branch, so in the new-activity case the pop leaves the queue
        // without waiting for onPopReady.
        TaskPopManager.removePop(this);
    }

    /**
     * Returns the other pop's priority minus this one's, so higher priorities sort first: this
     * priority 4 against 1 gives 1 - 4 = -3.
     */
    public int comparePriority(TaskPopModel model) {
        return model.getPriority() - this.getPriority();
    }


    @Override
    public void onOverlayClick() {
        // Closes the pop activity when nothing is pending or the queue is blocked. Otherwise the
        // next pop takes over the same screen.
        if (!TaskPopManager.hasPendingPop() || TaskPopManager.isPopBlocked()) {
            if (TaskPopActivity.getCurrent() != null)
                TaskPopActivity.getCurrent().finish();
        } else {
            TaskPopManager.showNextPop();
        }
    }

    @Override
    public void onDismissed() {
        // Resetting to 0 lets the next pop show its background and exit button again.
        setDisplayMode(0);
        if (TaskPopActivity.getCurrent() != null)
            TaskPopActivity.getCurrent().finish();
    }
}
