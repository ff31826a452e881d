/*
 * Base for the app's pages. onCreate installs a fixed base layout, and setContentView(int)
 * inflates the page's layout into its ViewStub and then runs the init hooks. Each page owns a
 * Handler that gets its registered MessageProxy codes, built-in codes and the waiting-dialog
 * timeout, and then passes each message on to the subclass's handleMessage. One receiver serves
 * both system and local broadcasts for service shutdown and network changes. It is registered in
 * onCreate and removed in onDestroy. The page also tracks one waiting dialog at a time, sets up
 * the header and status bar, and relays activity results and new intents.
 */
package common.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import booter.AppBootstrap;
import booter.SplashUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.ui.skin.base.BaseSkinActivity;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.common.torvedor.utils.MessageStash;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.access.ActivityFilter;
import common.debug.MemoryMonitor;
import common.header.StatusBarUtils;
import common.prefs.AppSettings;
import common.stats.StatsHelper;
import common.widget.FlyAnimWaitingDialog;
import common.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import login.LoginUI;

import share.OnShareResultListener;

/**
 * Subclasses must implement handleMessage and give their layout as a resource to
 * setContentView(int). The View-based overloads throw.
 */
public abstract class BaseActivity extends BaseSkinActivity implements WaitingUi, HeaderListener, ViewStub.OnInflateListener {
    /**
     * Codes used only on this page's handler. The dismiss code is the waiting-dialog timeout: it
     * is posted with a delay and removed by dismissWaitingDialog.
     */
    private static final int MSG_SHOW_NETWORK_DIALOG = -32767;
    private static final int MSG_DISMISS_NETWORK_DIALOG = -32763;
    /**
     * The visibility code is registered with MessageProxy for the page's whole life, from
     * onCreate. The debug-info code is registered only while the page is resumed.
     */
    private static final int MSG_UPDATE_DEBUG_VISIBILITY = 40000004;
    private static final int MSG_UPDATE_DEBUG_INFO = 40000005;

    private Context activityContext;
    /**
     * getInstance returns one process-wide manager, so every page registers with the same one.
     */
    private LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppUtils.getContext());

    /**
     * resumed is true only between onResume and onPause and backs isVisible. appReady is set by
     * checkAppReady and cleared by finish.
     */
    private boolean resumed;
    private boolean appReady;
    // 禁用Resume/pause时上报跳转页面
    private boolean skipStatusReport;
    private String simpleClassName;
    private TextView debugInfoView;
    /**
     * The single dialog this page tracks. A new dialog replaces it only after the old one is
     * dismissed.
     */
    private Dialog waitingDialog;
    private ViewGroup rootView;
    protected ViewStub mContentView;
    private HeaderViewHolder header;
    /**
     * Messages held here are handed to this page's handler by suspendAndFlushStash.
     */
    private MessageStash messageStash = new MessageStash();
    /**
     * Listeners told about every onActivityResult. addActivityResultCallback refuses duplicates.
     */
    private List<OnShareResultListener> activityResultCallbacks = new ArrayList<>();
    private Callback newIntentCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DISMISS_KEYGUARD lets the page dismiss a non-secure lock screen when shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Calls super directly, because this class's own setContentView(int) would inflate the
        // base layout into the stub.
        super.setContentView(R.layout.ui_base);
        // Only one of the two status-bar hooks runs, chosen by the system version. Subclasses
        // override the one they need.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBar();
        } else {
            setStatusBarLowVersion();
        }
        AppLogger.d(getSimpleClassName() + ".onCreate()", false);

        // Marks the page current already at creation. onResume sets it again, and onPause clears
        // it when the page finishes.
        AppUtils.setCurrentActivity(this);
        debugInfoView = (TextView) findViewById(R.id.debug_info_memory);

        // Both views come from the base layout, so they exist before any page layout is inflated.
        rootView = (ViewGroup) findViewById(R.id.root_view);
        mContentView = (ViewStub) findViewById(R.id.content_view);

        activityContext = this;
        // Must run after debugInfoView is found, because it dereferences that view.
        updateDebugInfoVisibility();

        // Both codes go into registeredMessages, so onDestroy removes them with the rest.
        registerMessages(40000013, MSG_UPDATE_DEBUG_VISIBILITY);
        registerBroadcastReceiver();

        // Runs last. If the worker has not started and the page is not full screen, the app jumps
        // to the splash page and finishes this one.
        checkAppReady();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Order of steps: onPreInitView, then inflate into the stub, then onInflateContentView,
        // then onInitView and onInitData. A ViewStub can be inflated only once, so a second call
        // throws.
        onPreInitView();
        // The stub replaces itself with the inflated layout, so mContentView is no longer in the
        // view tree afterwards.
        mContentView.setLayoutResource(layoutResID);
        mContentView.inflate();
        onInflateContentView();
        onInitView();
        onInitData();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The base layout keeps the debug view and the content stub; page content can only be
        // supplied as a layout resource.
        throw new UnsupportedOperationException("BaseActivity使用ViewStub来替换页面，不支持直接设置View。请使用 setContentView(int layoutResID");
    }

    @Override
    public void setContentView(View view) {
        throw new UnsupportedOperationException("BaseActivity使用ViewStub来替换页面，不支持直接设置View。请使用 setContentView(int layoutResID");
    }

    /**
     * One instance serves both registrations, so a system or a local broadcast with the same
     * action takes the same branch.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action would throw a NullPointerException here.
            if (intent.getAction().equals("ACTION_ON_DESTORY_SERVICE")) {
                // Every page that hears the service shutdown action finishes itself.
                finish();
            } else if (intent.getAction().equals("ACTION_NET_CONNECTED")) {
                // The page's own hook runs first, then the page's BaseFragments are told.
                dispatchNetworkChanged(true);
            } else if (intent.getAction().equals("ACTION_NET_DISCONNECTED")) {
                dispatchNetworkChanged(false);
            }
            else {
                onReceiveBroadcast(context, intent);
            }
        }

    };

    private void registerBroadcastReceiver() {
        IntentFilter filter = addBroadcastFilter();
        if (filter == null) {
            filter = new IntentFilter();
        }
        // The global receiver is always registered, even with an empty filter, because onDestroy
        // unregisters it unconditionally. Extra actions from subclasses arrive in
        // onReceiveBroadcast.
        // Since Android 14 a receiver of app broadcasts must say whether other apps may send to it;
        // these come from this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // The app sends its own broadcasts (such as the calls' ACTION_CALL) locally, so the
        // subclass's actions are listened for here too.
        filter = new IntentFilter(filter);
        filter.addAction("ACTION_ON_DESTORY_SERVICE");
        filter.addAction("ACTION_NET_CONNECTED");
        filter.addAction("ACTION_NET_DISCONNECTED");
        // The same receiver also listens on the local broadcast manager. Other actions fall
        // through to onReceiveBroadcast.
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both stats calls read skipStatusReport. Changing it between a resume and a pause leaves
        // the pair unmatched.
        if (!skipStatusReport) {
            StatsHelper.onPause(this);
        }
        resumed = false;
        // Cleared only when finishing, so a page that is merely paused stays current.
        if (isFinishing()) {
            AppUtils.setCurrentActivity(null);
        }
        // Stops the debug-info updates and the memory monitor that onResume started.
        MessageProxy.unregister(MSG_UPDATE_DEBUG_INFO, handler);
        MemoryMonitor.stop();
        AppLogger.d(getSimpleClassName() + ".onPause(), isFinishing:" + isFinishing(), false);
    }

    @Override
    protected void onResume() {
        // Set again here, because the previous page clears the current activity in onPause when it
        // finishes.
        AppUtils.setCurrentActivity(this);

        super.onResume();
        if (!skipStatusReport) {
            StatsHelper.onResume(this);
        }

        // Set after the stats call, so isVisible is still false inside StatsHelper.onResume.
        resumed = true;

        AppLogger.d(getSimpleClassName() + ".onResume()", false);

        // Debug info updates arrive only while the page is in the foreground; onPause unregisters
        // them.
        MessageProxy.register(MSG_UPDATE_DEBUG_INFO, handler, true);
        MemoryMonitor.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only one callback is kept: setOnNewIntentCallback replaces any earlier one, and null
        // turns it off.
        if (newIntentCallback != null) {
            newIntentCallback.onCallback(0, RESULT_OK, intent);
        }
        AppLogger.d(getSimpleClassName() + ".onNewIntent()", false);
    }

    /**
     * Hook for the actions a subclass adds through addBroadcastFilter, arriving from either
     * registration. The default ignores them.
     */
    protected void onReceiveBroadcast(Context context, Intent intent) {

    }

    /**
     * 当前网络状态
     *
     * @param connected true:网络连接上；false:网络未连接上
     */
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onDestroy() {
        // Closes any waiting dialog before teardown. closeWaitingDialog checks that the activity is
        // still running, so the close may be skipped at this point.
        closeWaitingDialog();

        // Clears delayed messages such as a pending dialog timeout, so none is delivered to a
        // destroyed activity.
        getHandler().removeCallbacksAndMessages(null);

        // Passes the live set; unregisterMessages iterates over an array copy, so removing entries
        // from the same set while looping is allowed.
        unregisterMessages(registeredMessages);
        unregisterReceiver(receiver);

        localBroadcastManager.unregisterReceiver(receiver);

        // super.onDestroy runs last, after this page's handlers, receivers and dialog have been
        // dealt with.
        super.onDestroy();
        AppLogger.d(getSimpleClassName() + ".onDestory()", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A subclass that needs its own Back handling must override onKeyDown itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 返回键直接结束页面。
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // A page that is finishing never reports itself as ready.
        appReady = false;
        super.finish();
    }

    /**
     * The same object as this, kept in a field set during onCreate, so it is null before then.
     */
    protected final Context getHostContext() {
        return activityContext;
    }

    /**
     * Codes registered through registerMessages. The set blocks double registration and drives the
     * removal in onDestroy.
     */
    private Set<Integer> registeredMessages = new HashSet<>();

    /**
     * Built from a Callback on the looper of the thread that creates the activity, which is the
     * main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NETWORK_DIALOG:
                    // The sender must put a Dialog in msg.obj, or the cast throws.
                    Dialog dialog = (Dialog) msg.obj;
                    if (ActivityHelper.isActivityRunning(BaseActivity.this)) {
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                    break;
                // Fires only if dismissWaitingDialog did not run first, because
                // dismissWaitingDialog removes this message. The listener runs only while the
                // activity is still running; a finished page gets no timeout callback.
                case MSG_DISMISS_NETWORK_DIALOG:
                    if (ActivityHelper.isActivityRunning(BaseActivity.this)) {
                        closeWaitingDialog();

                        if (msg.obj != null) {
                            ((WaitingDialog.TimeoutListener)msg.obj).onTimeout();
                        }
                    }
                    // 等待框超时消息在此处理完毕，不再交给子类
                    return true;
                case MSG_UPDATE_DEBUG_VISIBILITY:
                    // Reads the debug and memory-monitor settings again, so the overlay can be
                    // switched without reopening the page.
                    updateDebugInfoVisibility();
                    break;
                case MSG_UPDATE_DEBUG_INFO:
                    // Empty or null text leaves the previous value on screen.
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        debugInfoView.setText(text);
                    }
                    break;
                // Matches the code registered in onCreate. Every page except the login page closes
                // itself.
                case 40000013:
                    if (!getSimpleClassName().equals(LoginUI.class.getSimpleName())) {
                        finish();
                    }
                    break;
            }
            // Every message, including the built-in ones above, also reaches handleCustomMessage;
            // only the waiting-dialog timeout returns early, so subclasses must ignore the other
            // base codes themselves.
            return BaseActivity.this.handleMessage(msg);
        }
    });


    /**
     * 处理自定义的消息
     *
     * @return true:消息已经处理完毕
     */
    protected abstract boolean handleMessage(android.os.Message msg);

    /**
     * 返回本Activity的消息处理Handler。
     */
    public final Handler getHandler() {
        // Every registration and delayed message in this class goes through this one handler.
        return handler;
    }

    public String getSimpleClassName() {
        // Cached on first use; an empty name means it is looked up again.
        if (TextUtils.isEmpty(simpleClassName)) {
            simpleClassName = getClass().getSimpleName();
        }
        return simpleClassName;
    }

    /**
     * 是否前台可见
     */
    public final boolean isVisible() {
        // True only between onResume and onPause, so a page paused behind another activity counts
        // as hidden.
        return resumed;
    }

    /**
     * 显示Toast。
     */
    @Override
    public final void showToast(int resId) {
        AppUtils.showToast(resId);
    }

    /**
     * 显示默认的等待对话框。
     */
    @Override
    public final void showWaitingDialog(int resId) {
        showWaitingDialogDefault(getString(resId));
    }

    public final void showToast(CharSequence text) {
        AppUtils.showToast(text);
    }

    public final void showToastInCenter(CharSequence text) {
        AppUtils.showToastInCenter(text);
    }

    public final void showWaitingDialog(String message) {
        showWaitingDialogDefault(message);
    }

    public final void showWaitingDialogDefault(String message) {
        // The default timeout is 15000 ms, that is, 15 seconds. On timeout, showNetworkToast runs.
        showWaitingDialog(message, 15000);
    }

    /**
     * 显示默认的等待对话框，并设置超时提示语。
     */
    @Override
    public final void showWaitingDialog(int resId, int timeout) {
        showWaitingDialog(getString(resId), timeout);
    }

    /**
     * 显示默认的等待对话框，并设置超时提示语。
     */
    @Override
    public final void showWaitingDialog(String message, int timeout) {
        // The lambda checks the network when the timeout fires, not when the dialog opens.
        showTimedWaitingDialog(message, timeout, () -> showNetworkToast());
    }

    private void showNetworkToast() {
        // When connected, the slow-network toast is shown; when disconnected, the
        // network-unavailable toast.
        if (NetworkHelper.isConnected(getHostContext())) {
            showToast(R.string.common_network_poor);
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    /**
     * 显示自定义超时提示文字的等待对话框。
     */
    @Override
    public final void showWaitingDialog(int resId, int timeout, WaitingDialog.TimeoutListener listener) {
        // Same as showTimedWaitingDialog with a resource string. A null listener means the dialog
        // is only closed on timeout.
        showTimedWaitingDialog(getString(resId), timeout, listener);
    }

    /**
     * 显示默认的等待对话框，并设置超时监听。
     * @param timeout 超时时间（毫秒）
     * @param listener 超时回调
     */
    public final void showTimedWaitingDialog(String message, int timeout, WaitingDialog.TimeoutListener listener) {
        // Neither the back key nor a touch outside can close it, so only a dismiss call or the
        // timeout does.
        WaitingDialog.Builder builder = new WaitingDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setOutsideCancelable(false);

        final WaitingDialog dialog = builder.build();

        // showDialog checks that the page is running, so a dialog built here for a finished page
        // is never shown.
        showDialog(dialog, timeout, listener);
    }

    /**
     * 显示等待对话框，并设置监听。
     * @param timeout 超时时间（毫秒）
     * @param listener 超时回调
     */
    public final void showDialog(WaitingDialog dialog, int timeout, WaitingDialog.TimeoutListener listener) {
        // A null dialog or a page that is no longer running is silently ignored, and no timeout is
        // scheduled.
        if (dialog != null && ActivityHelper.isActivityRunning(this)) {
            // Only one waiting dialog is tracked at a time. Dismissing first also clears any
            // pending timeout, so an earlier dialog's timer cannot close this one.
            dismissWaitingDialog();
            waitingDialog = dialog;
            waitingDialog.show();

            if (timeout > 0) {
                // The listener rides in msg.obj and may be null, in which case the dialog is only
                // closed on timeout. A timeout of zero or less posts nothing, so the dialog stays
                // until dismissed.
                Message msg = getHandler().obtainMessage(MSG_DISMISS_NETWORK_DIALOG, listener);
                // Example: showWaitingDialogDefault posts this with 15000, so without a dismiss
                // the dialog closes 15 seconds later and showNetworkToast picks a toast.
                getHandler().sendMessageDelayed(msg, timeout);
            }
        }
    }

    /**
     * 关闭已经显示的等待对话框。
     */
    @Override
    public final void dismissWaitingDialog() {
        // With no dialog showing, this only clears any pending timeout.
        getHandler().removeMessages(MSG_DISMISS_NETWORK_DIALOG);
        closeWaitingDialog();
    }

    /**
     * The reference is kept after dismissing, so waitingDialog may point to a closed dialog.
     * isShowing guards against a second dismiss.
     */
    private void closeWaitingDialog() {
        AppLogger.d("dismissDialog");
        if (waitingDialog != null && ActivityHelper.isActivityRunning(this) && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * 在未连接网络且页面在前台的情况下弹出提示
     *
     * @return true：未连接网络且已提示；false：其他情况
     */
    @Override
    public final boolean showNetworkUnavailableIfNeed() {
        // Shows nothing while the page is in the background, even if offline.
        if (!NetworkHelper.isConnected(this) && isVisible()) {
            showToast(R.string.common_network_unavailable);
            return true;
        }
        return false;
    }

    /**
     * Runs before the page layout exists, so findViewById finds only the base layout's views here.
     */
    protected void onPreInitView() {

    }

    /**
     * From here on, the page layout is in the view tree.
     */
    protected void onInflateContentView() {

    }

    protected void onInitView() {

    }

    /**
     * Runs after onInitView, so views found there can be filled with data here.
     */
    protected void onInitData() {

    }

    /**
     * Every code registered here is unregistered automatically in onDestroy.
     */
    protected final void registerMessages(int... messages) {
        if (messages != null) {
            for (int message : messages) {
                // Duplicate codes, across calls or within one call, register only once, so each
                // code is delivered to this handler once.
                if (!registeredMessages.contains(message)) {
                    // This one code is logged with the page name when registered, and is otherwise
                    // registered like any other.
                    if (message == 40020001) {
                        AppLogger.d("reg:40020001 class:" + getSimpleClassName());
                    }
                    registeredMessages.add(message);
                    MessageProxy.register(message, getHandler());
                }
            }
        }
    }

    /**
     * 子类可以覆写这个方法，加入额外的广播监听。
     */
    protected IntentFilter addBroadcastFilter() {
        // Null means no extra actions. The system registration then gets an empty filter.
        return null;
    }

    private final void unregisterMessages(Set<Integer> messages) {
        if (messages != null && messages.size() > 0) {
            // The copy avoids a ConcurrentModificationException, because registeredMessages.remove
            // changes the set being unregistered.
            for (Integer message : messages.toArray(new Integer[messages.size()])) {
                registeredMessages.remove(message);
                MessageProxy.unregister(message, getHandler());
            }
        }
    }

    /**
     * Lets a page drop codes before onDestroy. Codes that were never registered are still passed
     * to MessageProxy.unregister.
     */
    protected final void unregisterMessages(int... messages) {
        if (messages != null) {
            for (int message : messages) {
                // The set is updated first, so a later registerMessages call with the same code
                // registers it again.
                registeredMessages.remove(message);
                MessageProxy.unregister(message, getHandler());
            }
        }
    }

    private void dispatchNetworkChanged(boolean connected) {
        onNetworkChanged(connected);

        // Only BaseFragments held directly by this page's fragment manager are told. Other
        // fragments and nested ones are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for(Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onVisibilityChanged(connected);
                }
            }
        }
    }

    private void checkAppReady() {
        // Full-screen activities are exempt, so they can open before the worker starts.
        if (!AppBootstrap.isWorkerStarted() && !ActivityFilter.isFullScreenActivity(getClass())) {
            AppLogger.d("App ready jump to SplashUI.");

            Intent intent = new Intent(this, SplashUI.class);
            // CLEAR_TOP reuses a splash page already in the task and removes the pages above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // finish clears appReady, so appReady stays false on this path.
            finish();
        } else {
            appReady = true;
        }
    }

    private void updateDebugInfoVisibility() {
        // Shown only when debug mode and the memory-monitor setting are both on; otherwise GONE,
        // so it takes no space.
        debugInfoView.setVisibility(DebugConfig.isEnabled() && AppSettings.isEnableMemoryMonitor() ? View.VISIBLE : View.GONE);
    }

    public Context getContext() {
        // Returns the activity itself, like getHostContext, but does not depend on onCreate having
        // run.
        return this;
    }

    /**
     * The cast to T is unchecked, so a wrong type fails where the result is used.
     */
    public <T extends View> T $(int id) {
        return findViewById(id);
    }

    public final ViewGroup getRootView() {
        // Null before onCreate has run.
        return rootView;
    }

    /**
     * Null until initHeader runs.
     */
    public HeaderViewHolder getHeader() {
        return header;
    }

    /**
     * Sets up the header of the page's layout (R.id.v5_common_header); the holder is created on
     * the first call, later calls only change which header parts are visible.
     */
    protected void initHeader(HeaderMode left, HeaderMode title, HeaderMode right) {
        if (header == null) {
            ViewGroup headerView = (ViewGroup) findViewById(R.id.v5_common_header);
            // The status-bar padding is applied only once, together with the holder, so repeated
            // calls do not pad again.
            StatusBarUtils.applyStatusBarPaddingSdk23(headerView);
            header = new HeaderViewHolder(headerView, this);
        }
        TabHelper.applyHeaderVisibility(header, left, title, right);
    }

    /**
     * Tabs in the header's tab container, coloured like the title; initHeader must run first.
     */
    protected final void initHeaderTab(String[] tabs) {
        // Uses the title text's colour list and 0 as the indicator resource.
        initHeaderTab(tabs, header.getTitleText().getTextColors(), 0);
    }

    protected final void initHeaderTab(String[] tabs, ColorStateList textColor, int indicatorResId) {
        TabHelper.createTabs(this, this, header.getTabContainer(), tabs, textColor, indicatorResId);
    }

    /**
     * margins and paddings are left, top, right, bottom in pixels.
     */
    protected final void initHeaderTab(String[] tabs, int[] margins, int[] paddings) {
        // Tabs are created first. Then every child of the tab container, including any added
        // earlier, gets the same margins. The margins array needs four entries, or indexing
        // throws.
        TabHelper.createTabs(this, this, header.getTabContainer(), tabs, header.getTitleText().getTextColors(), 0, paddings);
        for (int i = 0; i < header.getTabContainer().getChildCount(); i++) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) header.getTabContainer().getChildAt(i).getLayoutParams();
            params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        }
    }

    protected final void initHeaderTab(ViewPager viewPager) {
        // Tabs follow the ViewPager. initHeader must run first, because header is read here.
        TabHelper.createViewPagerTabs(this, header.getTabContainer(), viewPager);
    }

    /**
     * The header's back button closes the page.
     */
    @Override
    public void onHeaderLeftButtonClick(View v) {
        finish();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
    }

    @Override
    public void onHeaderTabClick(int which) {
    }

    @Override
    public void onHeaderTitleClick(View v) {
    }

    /**
     * Sets up the status bar when the page is created (Android 6 and later); the default is
     * initStatusBar.
     */
    protected void setStatusBar() {
        initStatusBar();
    }

    /**
     * The status bar set-up before Android 6, which can't draw dark status bar text.
     */
    protected void setStatusBarLowVersion() {
    }

    /**
     * Status bar text dark, for the light page headers.
     */
    protected void initStatusBar() {
        setStatusBarDarkFont(true);
    }

    /**
     * Lets the page draw behind the status and navigation bars.
     */
    protected void initStatusAndNavigationBar(boolean darkFont) {
        // Both bars become translucent so the layout extends under them, then the requested text
        // colour is applied.
        useTranslucentStatusBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setStatusBarDarkFont(darkFont);
    }

    protected void useTranslucentStatusBar() {
        // The flag is only added, never cleared here, so a page that turns it on keeps it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    protected void setStatusBarDarkFont(boolean darkFont) {
        // Does nothing before Android 6, where the light-status-bar flag does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            // Reads the current flags and flips only the light-status-bar bit, so the other system
            // UI flags are kept.
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * true: the page shrinks above the soft keyboard; false: the page is pushed up by it.
     */
    protected void setStatusBarKeyboard(boolean resize) {
        getWindow().setSoftInputMode(resize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    protected void setStatusBarDarkFontAndKeyboard(boolean darkFont, boolean resize) {
        setStatusBarDarkFont(darkFont);
        setStatusBarKeyboard(resize);
    }

    /**
     * Pages that show platform content (web pages, pictures) use the platform's light theme.
     */
    protected void usePlatformTheme() {
        // setTheme only affects views created afterwards, so a page must call this before its
        // layouts are inflated in onCreate.
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    }

    /**
     * Pages that need runtime permissions ask for them here.
     */
    public void requestPermission() {
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
    }

    /**
     * Same as the fragment's: msgId is the text, delayMillis is passed on as the timeout.
     */
    @Override
    public final void showFlyWaitingDialog(int msgId, int delayMillis) {
        // Replaces any tracked dialog with the fly-animation dialog. Nothing is shown if the page
        // is no longer running.
        if (ActivityHelper.isActivityRunning(this)) {
            dismissWaitingDialog();
            waitingDialog = new FlyAnimWaitingDialog.Builder(this).setText(getString(msgId)).build();
            waitingDialog.show();
            if (delayMillis > 0) {
                // The message carries no listener, so on timeout the dialog is only closed.
                getHandler().sendMessageDelayed(getHandler().obtainMessage(MSG_DISMISS_NETWORK_DIALOG), delayMillis);
            }
        }
    }

    /**
     * A timeout of 0 posts no timeout, so the dialog stays until dismissed.
     */
    public final void showWaitingDialogWithoutTimeout(int resId) {
        showWaitingDialog(getString(resId), 0);
    }

    public final void showWaitingDialogWithoutTimeout(String message) {
        showWaitingDialog(message, 0);
    }

    public final void hideSoftKeyBoard() {
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * true: this page does not report its resume/pause to the stats.
     */
    public final void setExcludeStat(boolean exclude) {
        // Change it before a resume, so that onResume and onPause either both report or both skip.
        skipStatusReport = exclude;
    }

    public void updateMemoryInfo() {
        MemoryMonitor.logMemory();
    }

    public boolean stashMessage(Message msg, boolean replaced) {
        return messageStash.stashMessage(msg, replaced);
    }

    public void openStash() {
        messageStash.open();
    }

    /**
     * Stashing is suspended first, then the held messages are handed to this page's handler.
     */
    public void suspendAndFlushStash() {
        messageStash.suspend();
        messageStash.unstashMessages(getHandler());
    }

    public final void addActivityResultCallback(OnShareResultListener callback) {
        // A listener already in the list is not added again, so it is called once per result.
        if (!activityResultCallbacks.contains(callback)) {
            activityResultCallbacks.add(callback);
        }
    }

    public final void removeActivityResultCallback(OnShareResultListener callback) {
        // Removing a listener that is not in the list does nothing.
        activityResultCallbacks.remove(callback);
    }

    /**
     * The callback receives the next new intent as its data (request 0, RESULT_OK).
     */
    public final void setOnNewIntentCallback(Callback callback) {
        newIntentCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Iterates over a copy, so a listener may remove itself from inside its callback.
        for (OnShareResultListener callback : new ArrayList<>(activityResultCallbacks)) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
