/*
 * Base fragment that adds message handling, a shared header, visibility callbacks and forwarding
 * of waiting-dialog calls to the host activity. Messages registered through MessageProxy arrive on
 * a FragmentHandler, which holds the fragment weakly and forwards them to the subclass's
 * onHandleMessage. A MessageStash can hold messages back and later be flushed into that handler.
 * setUserVisibleHint drives onFirstVisible, onVisible and onInvisible only while a view exists.
 * onDestroyView calls releaseResources(true), which drops the header, unregisters every recorded
 * id, clears pending handler messages and closes the stash.
 */
package common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.common.torvedor.utils.MessageStash;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.header.StatusBarUtils;
import common.widget.WaitingDialog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragment base class.<br>
 * 支持Message接收，Header。
 */
public abstract class BaseFragment extends Fragment implements ViewStub.OnInflateListener, HeaderListener, WaitingUi {
    /**
     * Built lazily by getLogTag and reused for every lifecycle log line.
     */
    private String tag;
    private Set<Integer> registeredMessageIds = new HashSet<>();
    private MessageStash messageStash = new MessageStash();
    private Handler handler = new FragmentHandler(this);
    private View fallbackView;
    /**
     * Null until the first setupHeader call and again after releaseResources(true), which is why
     * setupHeader rebuilds it when null and showHeaderTabs checks it.
     */
    private HeaderViewHolder header;
    /**
     * True only between onViewCreated and onDestroyView; it gates the callbacks in
     * setUserVisibleHint.
     */
    private boolean viewCreated;
    /**
     * Set in onCreate and cleared after the first onFirstVisible; onDestroyView does not reset it,
     * so a recreated view does not trigger onFirstVisible again.
     */
    private boolean firstVisiblePending;

    public String getLogTag() {
        if (TextUtils.isEmpty(tag)) {
            // Class name plus identity hash, e.g. "HomeFragment@28931452", so two instances of one
            // fragment class log distinguishably.
            tag = getClass().getSimpleName() + "@" + hashCode();
        }
        return tag;
    }

    protected final void setupHeader(View headerView, HeaderMode left, HeaderMode title, HeaderMode right) {
        // Only the first call, or the first after releaseResources(true), pads the header for the
        // status bar and builds the holder; later calls just reapply left, title and right
        // visibility. headerView must contain R.id.v5_common_header.
        if (header == null) {
            StatusBarUtils.applyStatusBarPaddingSdk23((ViewGroup) (headerView.findViewById(R.id.v5_common_header)));
            header = new HeaderViewHolder((ViewGroup) (headerView.findViewById(R.id.v5_common_header)), this);
        }
        TabHelper.applyHeaderVisibility(header, left, title, right);
    }

    protected final void showHeaderTabs(String[] tabs, ColorStateList textColor, int initIndex) {
        // Needs at least two tabs and a header from setupHeader; e.g. a single tab, or a call made
        // before setupHeader, creates nothing.
        if (tabs == null || tabs.length <= 1 || header == null) {
            return;
        }
        TabHelper.createTabs(getActivity(), this, header.getTabContainer(), tabs, textColor, initIndex);
    }

    @Override
    public void onHeaderLeftButtonClick(View button) {

    }

    @Override
    public void onHeaderRightButtonClick(View button) {

    }

    @Override
    public void onHeaderTabClick(int tabIndex) {

    }

    @Override
    public void onHeaderTitleClick(View title) {

    }

    public final HeaderViewHolder getHeader() {
        return header;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final BaseActivity getBaseActivity() {
        // Returns null when the host is not a BaseActivity, including before attach when
        // getActivity() is null.
        return (getActivity() instanceof BaseActivity) ? ((BaseActivity) getActivity()) : null;
    }

    public final CharSequence getAppText(int resId) {
        return AppUtils.getContext().getText(resId);
    }

    public final String getAppString(int resId) {
        return AppUtils.getContext().getString(resId);
    }

    public final void runIfActive(final Runnable runnable) {
        // The checks run once before posting and again inside the posted runnable, since the
        // fragment may be detached or its activity stopped between the two; runOnUiThread runs at
        // once when already on the UI thread.
        if (runnable != null && isAdded() && ActivityHelper.isActivityRunning(getActivity()) && !isDetached()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (runnable != null && isAdded() && ActivityHelper.isActivityRunning(getActivity()) && !isDetached()) {
                        runnable.run();
                    }

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        firstVisiblePending = true;
        AppLogger.d(getLogTag() + ".onCreate()", false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewCreated = true;
        // Kept so getView and $ still have a root when super.getView() returns null;
        // setFallbackView can replace it.
        fallbackView = view;
    }

    protected void setFallbackView(View view) {
        fallbackView = view;
    }

    @Override
    public View getView() {
        return (super.getView() != null) ? super.getView() : fallbackView;
    }

    /**
     * Searches fallbackView rather than getView(), so it sees a view set by setFallbackView;
     * fallbackView is null after onDestroyView.
     */
    public <T extends View> T $(int id) throws ClassCastException {
        return ViewHelper.findView(fallbackView, id);
    }

    public final <T extends View> T findViewIn(View parent, int id) throws ClassCastException {
        return ViewHelper.findView(parent, id);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        refreshMemoryInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.d(getLogTag() + ".onResume()", false);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Hints arriving before onViewCreated or after onDestroyView produce no callback, and
        // firstVisiblePending stays set until a hint arrives with a view. Trace: first true gives
        // onFirstVisible then onVisible; the next true gives onVisible only; false gives
        // onInvisible.
        if (viewCreated) {
            if (visible) {
                if (firstVisiblePending) {
                    onFirstVisible();
                    firstVisiblePending = false;
                }
                // 必须先调用onFirstVisible()，再调用onVisible()
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    public void onFirstVisible() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.d(getLogTag() + ".onPause()", false);
    }

    @Override
    public void onDestroy() {
        // Asks the host activity to close its waiting dialog so it does not outlive this fragment;
        // skipped if the activity is not running or is not a WaitingUi.
        dismissWaitingDialog();
        AppLogger.d(getLogTag() + ".onDestroy()", false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Released before super.onDestroyView(); viewCreated is cleared afterwards, so later
        // visibility hints are ignored until a new view is created.
        releaseResources(true);
        super.onDestroyView();
        viewCreated = false;
        fallbackView = null;
        refreshMemoryInfo();
        AppLogger.d(getLogTag() + ".onDestroyView()", false);
    }

    public void releaseResources(boolean free) {
        // With free false only the stash is closed; registrations, the header and queued handler
        // messages stay. Passing null to removeCallbacksAndMessages removes every pending callback
        // and message on this handler.
        if (free) {
            header = null;
            unregisterAll(registeredMessageIds);
            getHandler().removeCallbacksAndMessages(null);
        }
        // 关闭消息拦截器
        messageStash.close();
    }

    /* WaitingUi Implement. Begin */
    @Override
    public final void showToast(int resId) {
        AppUtils.showToast(resId);
    }

    public final void showToast(CharSequence text) {
        AppUtils.showToast(text);
    }

    @Override
    public final void showWaitingDialog(int msgId) {
        // Every WaitingUi method here forwards to the host activity only when it is running and
        // itself implements WaitingUi; otherwise the call does nothing.
        if (ActivityHelper.isActivityRunning(getActivity()) && getActivity() instanceof WaitingUi) {
            ((WaitingUi) getActivity()).showWaitingDialog(msgId);
        }
    }

    public final void showWaitingDialogIndefinitely(int msgId) {
        // Forwards Integer.MAX_VALUE as the delay argument of the activity's
        // showWaitingDialog(int, int).
        if (ActivityHelper.isActivityRunning(getActivity()) && getActivity() instanceof WaitingUi) {
            ((WaitingUi) getActivity()).showWaitingDialog(msgId, Integer.MAX_VALUE);
        }
    }

    @Override
    public final void showWaitingDialog(int msgId, int delayMillis) {
        if (ActivityHelper.isActivityRunning(getActivity()) && getActivity() instanceof WaitingUi) {
            ((WaitingUi) getActivity()).showWaitingDialog(msgId, delayMillis);
        }
    }

    @Override
    public final void showWaitingDialog(String msgId, int delayMillis) {
        if (ActivityHelper.isActivityRunning(getActivity()) && getActivity() instanceof WaitingUi) {
            ((WaitingUi) getActivity()).showWaitingDialog(msgId, delayMillis);
        }
    }

    @Override
    public final void showWaitingDialog(int msgId, int delayMillis, WaitingDialog.TimeoutListener timeoutListener) {
        if (ActivityHelper.isActivityRunning(getActivity()) && getActivity() instanceof WaitingUi) {
            ((WaitingUi) getActivity()).showWaitingDialog(msgId, delayMillis, timeoutListener);
        }
    }

    @Override
    public final void showFlyWaitingDialog(int msgId, int delayMillis) {
        if (ActivityHelper.isActivityRunning(getActivity()) && getActivity() instanceof WaitingUi) {
            ((WaitingUi) getActivity()).showFlyWaitingDialog(msgId, delayMillis);
        }
    }

    @Override
    public final void dismissWaitingDialog() {
        if (ActivityHelper.isActivityRunning(getActivity()) && getActivity() instanceof WaitingUi) {
            ((WaitingUi) getActivity()).dismissWaitingDialog();
        }
    }

    @Override
    public final boolean showNetworkUnavailableIfNeed() {
        if (ActivityHelper.isActivityRunning(getActivity()) && getActivity() instanceof WaitingUi) {
            return ((WaitingUi) getActivity()).showNetworkUnavailableIfNeed();
        }
        // False whenever the call could not be forwarded to the activity.
        return false;
    }

    /* WaitingUi Implement. End */

    public boolean isStashing() {
        return messageStash.willStash();
    }

    public void openStash() {
        messageStash.open();
    }

    public void suspendAndFlushStash() {
        // Suspends the stash first, then hands the fragment's handler to unstashMessages, the same
        // handler that feeds onHandleMessage.
        messageStash.suspend();
        messageStash.unstashMessages(getHandler());
    }

    /**
     * Called by FragmentHandler for each message it receives while the fragment is still
     * reachable.
     */
    protected abstract boolean onHandleMessage(Message msg);

    /**
     * Returns true only when messageStash accepted the message; replaced is passed through
     * unchanged.
     */
    public boolean stashMessage(Message msg, boolean replaced) {
        if (messageStash.stashMessage(msg, replaced)) {
            return true;
        }
        return false;
    }

    /**
     * 注册Message
     * 
     * @param msgIds Message id
     */
    protected final void registerMessages(int... msgIds) {
        if (msgIds == null) {
            return;
        }
        for (int msgId : msgIds) {
            // Recording the id lets releaseResources unregister it later; a repeated id is stored
            // once in the set, but register is called again.
            registeredMessageIds.add(msgId);
            MessageProxy.register(msgId, getHandler());
        }
    }

    /**
     * 取消注册Message
     * 
     * @param msgIds Message id
     */
    protected final void unregisterMessages(int... msgIds) {
        if (msgIds == null) {
            return;
        }
        for (int msgId : msgIds) {
            registeredMessageIds.remove(msgId);
            MessageProxy.unregister(msgId, getHandler());
        }
    }

    private final void unregisterAll(Set<Integer> msgIds) {
        if (msgIds == null || msgIds.size() <= 0) {
            return;
        }
        // Copied to an array because the loop removes ids from registeredMessageIds, the same set
        // releaseResources passes in; removing while iterating the set would throw
        // ConcurrentModificationException.
        Integer[] temp = msgIds.toArray(new Integer[msgIds.size()]);
        for (int msgId : temp) {
            registeredMessageIds.remove(msgId);
            MessageProxy.unregister(msgId, getHandler());
        }
    }

    private static class FragmentHandler extends Handler {
        /**
         * Weak so messages still queued after the fragment is gone do not keep it in memory; once
         * it is collected, get() returns null and messages are dropped.
         */
        WeakReference<BaseFragment> fragmentRef;

        FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            BaseFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onHandleMessage(msg);
            }
        }
    }

    public void refreshMemoryInfo() {
        // Only a running BaseActivity is asked to update its memory info; this runs on attach and
        // after the view is destroyed.
        if (ActivityHelper.isActivityRunning(getBaseActivity())) {
            getBaseActivity().updateMemoryInfo();
        }
    }

    protected void setViewStubListener(int stubId) {
        ViewStub stub = $(stubId);
        // If the lookup returns null, no listener is registered; otherwise onInflate runs when
        // that stub inflates.
        if (stub != null) {
            stub.setOnInflateListener(this);
        }
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
    }

    public void inflateViewStub(int viewStubId) {
        // The cast needs the id to name a ViewStub; another view type throws ClassCastException.
        ViewHelper.inflateViewStubIfNeed((ViewStub) $(viewStubId));
    }

    public boolean checkViewStub(int viewStubId) {
        return ViewHelper.checkViewStub((ViewStub) $(viewStubId));
    }

    void onVisibilityChanged(boolean visible) {
    }

    /**
     * 展示提示框
     * @param title 标题
     * @param content 内容
     * @param button 按钮文本
     */
    public void showAlert(String title, String content, String button) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(content);
        // The single button, shown as the negative one, only dismisses the dialog through
        // dismissDialog.
        builder.setNegativeButton(button, BaseFragment::dismissDialog);
        builder.create().show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
