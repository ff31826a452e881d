/*
 * Contract for a screen that shows toasts by resource id and waiting dialogs, with optional
 * timeouts or a timeout listener, dismisses them, and can report a missing network.
 */
package common.ui;

import common.widget.WaitingDialog;

public interface WaitingUi {

    void showToast(int msgId);

    void showFlyWaitingDialog(int delay, int timeout);

    void showWaitingDialog(int msgId);

    void showWaitingDialog(int msgId, int timeout);

    void showWaitingDialog(String message, int timeout);

    void showWaitingDialog(int msgId, int timeout, WaitingDialog.TimeoutListener timeoutListener);

    void dismissWaitingDialog();

    /**
     * 如果没有网络，显示网络不可用
     *
     * @return 是否需要显示=是否没有网络
     */
    boolean showNetworkUnavailableIfNeed();
}
