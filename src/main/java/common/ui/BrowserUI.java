package common.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.MomentApi;

import booter.config.NetworkTypeUtils;
import booter.deeplink.DeepLinkRouter;

import common.ApiUrls;
import common.access.ChannelInfo;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.ui.webjs.JsBridge;
import common.widget.UserInfoDialog;

import friend.FriendHomeUI;
import friend.FriendSelectorUI;

import home.support.ImageSaver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import login.UnregisterUI;

import message.ChatUI;

import moment.MomentEditUI;
import moment.MomentTopicNewUI;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import share.AppIconCache;
import share.InviteCodeProvider;
import share.OnActivityResultListener;
import share.ShareDialog;
import share.ShareDispatcher;
import share.ShareListener;
import share.ShareTaskDialog;
import share.WechatShare;
import share.callback.WechatFriendsCallback;
import share.callback.WechatTimelineCallback;
import share.item.ShareItem;

import shop.BeanIncomeRecordUI;
import shop.BuyCoinActUI;

public class BrowserUI extends BaseActivity implements View.OnClickListener, ShareListener {

    /**
     * Query parameter names added to loaded URLs. appendSessionParams adds nothing if any of the
     * four names already appears anywhere in the URL. appendVersionParams checks only ywver and
     * ywuid.
     */
    private final String userIdParam = "ywuid";
    private final String versionParam = "ywver";
    private final String clientTypeParam = "ywctype";
    private final String sessionIdParam = "ywsid";

    /**
     * The address being shown. onPreInitView adds a scheme to it, loadPage rewrites it with the
     * session parameters, and shouldOverrideUrlLoading replaces it when a link is tapped.
     */
    private String url;
    /**
     * Starts as url with only ywver and ywuid added. signUrl later replaces it on a background
     * thread with the result of CommonWebApi.shortenUrl. It is the default "url" value in both
     * share parameter builders.
     */
    private String shareUrl;
    /**
     * Host of the first url, read before session parameters are added. isTrustedUrl compares hosts
     * against it to decide where ywsid may be added and which pages get session and share
     * callbacks.
     */
    private String trustedHost;

    private TextView titleView;
    private ImageButton backButton;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView refreshButton;
    private WebView webView;
    private ProgressBar progressBar;

    private View closeButton;
    private TextView rightText;

    /**
     * Read from the showOtherControl extra, which defaults to true when absent. onInitView uses it
     * to show or hide the back, forward and refresh bar.
     */
    private boolean showOtherControl = false;

    /** 一次出错重试标志 */
    private boolean retryOnError = true;

    /**
     * Every code here is registered in onCreate and has a case in handleMessage. A new code must
     * be added in both places, or it is either never received or received and ignored.
     */
    private int[] messageCodes = new int[]{
            40600001,
            40600002,
            40600003,
            40600004,
            40600005,
            40600006,
            40600007,
            40600008,
            40600009,
            40600010,
            40600011,
            40600012,
            40600013,
            40600014,
            40600015,
            40600016,
            40600017,
            40600018,
            40600019,
            40600020,
            40600021,
    };

    private boolean netState = false;
    /**
     * When true, loadPage turns on wide viewport and overview mode. This overrides the
     * setUseWideViewPort(false) set in onInitView.
     */
    private boolean adaptScreen = true;

    /**
     * From the cur_version extra, defaulting to 0. It is sent as the ywver value.
     */
    private int clientVersion;

    /**
     * Sent as ywuid and ywsid only for non-guest users. sessionId falls back to
     * MasterManager.getSessionId() when the extra is null or empty.
     */
    private int userId;
    private String sessionId;

    /**
     * When true, hasShareParams always returns true, and the share button opens ShareTaskDialog
     * instead of ShareDialog.
     */
    private boolean isTaskShare = false;

    /**
     * Payload of a callback-style share item (types 3 and 4 in message 40600004). It is kept until
     * onActivityResult forwards the next non-1001 OK result to it, and is then cleared.
     */
    private ShareDispatcher pendingShareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enableSlowWholeDocumentDraw is a process-wide switch that must be set before any WebView
        // is created. That is why it runs before setContentView inflates the layout. It lets a
        // drawing of the WebView include content outside the visible area.
        if(Build.VERSION.SDK_INT >= 21){
            WebView.enableSlowWholeDocumentDraw();
        }

        usePlatformTheme();
        setContentView(R.layout.ui_browser);

        // Registers messageCodes; handleMessage below has a case for each of them.
        registerMessages(messageCodes);

    }

    /**
     * Convenience overload that takes the current session id from MasterManager.
     */
    public static void startBrowser(Context ctx, String url, boolean showOtherControl, boolean adaptScreen, int version, int userId, boolean guest) {
        startBrowser(ctx, url, showOtherControl, adaptScreen, version, userId, MasterManager.getSessionId(), guest);
    }

    /**
     * Overload that launches with isTaskShare set to false.
     */
    public static void startBrowser(Context ctx, String url, boolean showOtherControl, boolean adaptScreen, int version, int userId, String sessionId, boolean guest) {
        startBrowser(ctx, url, showOtherControl, adaptScreen, version, userId, sessionId, guest, false);
    }

    /**
     * @param ctx               : 上下文
     * @param url               ：加载的url
     * @param showOtherControl  : 是否显示 左  右 或者刷新按钮
     * @param adaptScreen       : 是否增加屏幕适配
     */
    public static void startBrowser(Context ctx, String url, boolean showOtherControl, boolean adaptScreen, int version, int userId, String sessionId, boolean isGuest, boolean isTaskShare) {

        if (!NetworkHelper.isConnected(ctx) && !url.contains("file:///")) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        if (url.startsWith("torvedor://")) {
            DeepLinkRouter.handleDeepLink(url, ctx);
            return;
        }
        if (url != null) {
            url = url.trim();
        }
        // A url that is empty after trimming launches nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Connectivity is sampled again here, and loadPage later reads this value as netState.
        bundle.putBoolean("netstate", NetworkHelper.isConnected(ctx));
        bundle.putBoolean("adaptScreen", adaptScreen);
        intent.setClass(ctx, BrowserUI.class);
        intent.putExtra("url", url);
        intent.putExtra("showOtherControl", showOtherControl);
        intent.putExtra("bundle", bundle);
        intent.putExtra("is_task_share", isTaskShare);
        intent.putExtra("user_id", userId);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("cur_version", version);
        intent.putExtra("is_guest", isGuest);
        intent.putExtra("c_type", 1);
        ctx.startActivity(intent);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPreInitView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        Intent intent = getIntent();
        if (intent != null) {
            showOtherControl = intent.getBooleanExtra("showOtherControl", true);
            url = intent.getStringExtra("url");
            // netState and adaptScreen travel in the nested "bundle" extra, not as top-level
            // extras.
            netState = intent.getBundleExtra("bundle").getBoolean("netstate");
            adaptScreen = intent.getBundleExtra("bundle").getBoolean("adaptScreen");
            clientVersion = intent.getIntExtra("cur_version", 0);
            isGuest = intent.getBooleanExtra("is_guest", false);
            isTaskShare = intent.getBooleanExtra("is_task_share", false);
            userId = intent.getIntExtra("user_id", 0);
            sessionId = intent.getStringExtra("session_id");
        }
        // An empty session id extra falls back to the current global session.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = MasterManager.getSessionId();
        }
        if (!url.contains("http://") && !url.contains("https://") && !url.contains("file:///")) {
            url = "http://" + url;
        }
    }

    /**
     * When true, appendSessionParams and appendVersionParams leave out ywuid and ywsid.
     */
    private boolean isGuest;

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(11)
    @Override
    protected void onInitView() {

        webView = (WebView) findViewById(R.id.browser);
        titleView = (TextView) findViewById(R.id.browser_header_return_title);
        backButton = (ImageButton) findViewById(R.id.browser_header_return);
        progressBar = (ProgressBar) findViewById(R.id.browser_progerbar);
        leftButton = (ImageView) findViewById(R.id.control_left);
        rightButton = (ImageView) findViewById(R.id.control_right);
        refreshButton = (ImageView) findViewById(R.id.control_refresh);
        rightText = (TextView) findViewById(R.id.browser_header_right_text);
        closeButton = $(R.id.brower_close);
        // With the control bar shown, the WebView gets new MATCH_PARENT layout params with 48dp
        // top and bottom margins.
        if (showOtherControl) {
            findViewById(R.id.control_browser).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, ViewHelper.dp2px(this, 48), 0, ViewHelper.dp2px(this, 48));
            webView.setLayoutParams(params);
        } else {
            findViewById(R.id.control_browser).setVisibility(View.GONE);
        }
        rightText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // All settings run in one try block. If one call throws, the settings after it are skipped
        // and the exception is only printed.
        try {
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setJavaScriptEnabled(true);
            // The bridge receives this activity's shareData map object. hasShareParams and
            // buildShareParams read its "shareTo" entry.
            webView.addJavascriptInterface(new JsBridge(shareData), "TorvedorJsBridge");
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            // 删除缩放按钮
            webView.getSettings().setDisplayZoomControls(false);

            //获取网络类型
            int nettype = NetworkTypeUtils.getNetworkType();
            // A network type value of 2 is reported as NetType/1, and every other value as
            // NetType/2.
            if (nettype == 2) {
                nettype = 1;
            } else {
                nettype = 2;
            }

            //USRE AGENT添加 上版本 & 用户 标识
            String webAgent = webView.getSettings().getUserAgentString();
            webAgent += " Torvedor/" + VersionManager.getMinVersionCode();
            webAgent += " NetType/" + nettype;
            webAgent += " Ctype/" + "1";
            webAgent += " UserFrom/" + ChannelInfo.getUserFrom();
            webView.getSettings().setUserAgentString(webAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Downloads are not handled in the WebView. Each one is handed to an ACTION_VIEW intent
        // for its URL.
        webView.setDownloadListener(new DownloadStarter());
        webView.requestFocusFromTouch();
        // Back and forward stay disabled until updateNavButtons runs in onPageFinished.
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);

        // A long press on an image, or an image inside a link, opens the save dialog. Returning
        // false leaves the WebView's own long-press handling in place.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    showImageSaveDialog(result);
                }
                return false;
            }
        });
    }

    /**
     * Offers one item; choosing it (index 0) passes the hit-test result to ImageSaver.saveImage.
     * The dialog can be dismissed by tapping outside it.
     */
    private void showImageSaveDialog(final WebView.HitTestResult result) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this, R.style.HoloEx);
        builder.setTitle(R.string.common_prompt);
        builder.setItems(new String[]{getString(R.string.save_image_local)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ImageSaver.saveImage(result);
                }
            }
        });
        Dialog dlg = builder.create();
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /**
     * The right header text acts as a share button when shareData has share parameters, or when a
     * page has registered share JSON through enableShareButton. Otherwise it is hidden.
     */
    private void updateShareButton() {
        if (!hasShareParams() && !hasShareTarget) {
            rightText.setText("");
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setText(R.string.share_to);
            rightText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onInitData() {
        loadPage();
    }

    /**
     * Syncs the left and right controls with the WebView history. Called after each page finishes.
     */
    private void updateNavButtons() {
        leftButton.setEnabled(webView.canGoBack());
        rightButton.setEnabled(webView.canGoForward());
    }

    /**
     * Order matters. shareUrl and trustedHost must be derived from url before appendSessionParams
     * rewrites it.
     */
    private void loadPage() {
        // Show warning
        if (!netState && !url.contains("file:///")) {
            AppUtils.showToast(R.string.common_network_unavailable);
            finish();
            return;
        }

        if (url == null) {
            AppUtils.showToast(R.string.common_wrong_url);
            finish();
            return;
        }
        // Wide viewport plus overview mode makes the page fit the screen width.
        if (adaptScreen) {
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
        }

        // Load page
        enableMixedContent();
        shareUrl = appendVersionParams(url);
        // Shortening runs on the common thread. Until it finishes, shareUrl still holds the
        // unshortened value.
        Dispatcher.runOnCommonThread(this::signUrl);
        trustedHost = Uri.parse(url).getHost();
        url = appendSessionParams(url);
        // Load events callbacks
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // URL override for torvedor:// links
                logDebug("shouldOverrideUrlLoading : " + url);
                // Any URL starting with "torvedor" is consumed here: returning true stops the
                // WebView from loading it, and nothing else is done with it.
                if (url.startsWith("torvedor")) {
                    return true;
                }

                // Session parameters are added only for links whose host equals trustedHost, so
                // ywsid is not sent to other hosts.
                String mUrl = isTrustedUrl(url) ? appendSessionParams(url) : url;
                logDebug("shouldOverrideUrlLoading format url : " + mUrl);
                // URL override for everything else
                WebView.HitTestResult hr = view.getHitTestResult();
                // Without a hit-test result, the WebView loads the URL itself, unchanged.
                if (hr == null) {
                    return false;
                }

                int type = hr.getType();
                // Only a tapped plain link is loaded by hand with the rewritten URL and recorded
                // in BrowserUI.this.url. Every other type returns false and loads the original
                // URL.
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    BrowserUI.this.url = mUrl;
                    view.loadUrl(mUrl);
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                } else if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                } else {
                    return false;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                logDebug("onLoadResource url : " + url);
                // Session parameters are added to the resource URL only in the value passed to
                // super; the WebView has already chosen what to fetch.
                String mUrl = appendSessionParams(url);
                logDebug("onLoadResource format url : " + mUrl);
                super.onLoadResource(view, mUrl);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                logDebug("onReceivedError  errorCode : " + errorCode + "   failingUrl : " + failingUrl);
                if (retryOnError && failingUrl != null && !failingUrl.equals("")) {
                    retryOnError = false;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Form resubmission, such as reloading after a POST, is always allowed without
                // asking the user.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logDebug("onPageFinished  url  " + url);
                // The close button appears only when there is history to go back through, so the
                // user can leave in one tap.
                closeButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                updateNavButtons();
                updateShareButton();
                // On the point store page, the right text becomes the point-detail link. onClick
                // routes it to BeanIncomeRecordUI. This overrides the label set by
                // updateShareButton just before.
                if (url.contains("client-point-store")) {
                    rightText.setText(R.string.point_detail);
                    rightText.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logDebug("onPageStarted  url : " + url);
                String mUrl = appendSessionParams(url);
                logDebug("onPageStarted format url : " + mUrl);
                super.onPageStarted(view, mUrl, favicon);
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Sets the activity title to the loading text on every progress tick. The visible
                // header text comes from onReceivedTitle.
                setTitle(getString(R.string.common_loading_data));
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // getPageTitle returns null in this class, so the page's own title is used. An
                // override returning non-null fixes the header text.
                String pageTitle = getPageTitle();
                if (pageTitle != null) {
                    titleView.setText(pageTitle);
                } else {
                    setPageTitle(title);
                    logDebug("onReceivedTitle  title : " + title + "  url : " + view.getUrl());
                }
            }

        });

        // Load URL
        webView.loadUrl(url);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the common thread, and writes the shortened URL back into shareUrl.
     */
    private void signUrl() {
        shareUrl = CommonWebApi.shortenUrl(shareUrl);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void enableMixedContent() {

        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an https page load some http subresources, such as images,
            // on API 21 and later.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private String appendSessionParams(String url) {
        logDebug("url = " + url);
        StringBuilder params = new StringBuilder();
        if (url.indexOf(versionParam) == -1 && url.indexOf(clientTypeParam) == -1 && url.indexOf(userIdParam) == -1 && url.indexOf(sessionIdParam) == -1) {
            params.append(versionParam + "=" + clientVersion);
            params.append("&" + clientTypeParam + "=" + "1");
            if (!isGuest) {
                params.append("&" + userIdParam + "=" + userId);
                params.append("&" + sessionIdParam + "=" + sessionId);
            }
            if (url.indexOf("?") != -1 && !url.endsWith("&")) {
                url = url + "&" + params.toString();
            } else if (url.indexOf("?") != -1 && url.endsWith("&")) {
                url = url + params.toString();
            } else {
                url = url + "?" + params.toString();
            }
        }
        return url;
    }

    private String appendVersionParams(String url) {
        logDebug("url = " + url);
        StringBuilder params = new StringBuilder();
        if (url.indexOf(versionParam) == -1 && url.indexOf(userIdParam) == -1) {
            params.append(versionParam + "=" + clientVersion);
            if (!isGuest) {
                params.append("&" + userIdParam + "=" + userId);
            }
            if (url.indexOf("?") != -1 && !url.endsWith("&")) {
                url = url + "&" + params.toString();
            } else if (url.indexOf("?") != -1 && url.endsWith("&")) {
                url = url + params.toString();
            } else {
                url = url + "?" + params.toString();
            }
        }
        return url;
    }

    /**
     * Sends every download to an ACTION_VIEW intent on the download URL; the other arguments are
     * ignored.
     */
    private class DownloadStarter implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long size) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }


    @Override
    protected void onDestroy() {

        // The sync manager is created and started before removeSessionCookie. Session cookies are
        // dropped on every destroy, so the next browser screen starts without them.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();

        // The WebView is detached from its parent, its history cleared, about:blank loaded and its
        // children removed before destroy releases it.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();

        // Deletes the "/share/" folder that saveShareImage writes into. This runs on the common
        // thread after the activity is torn down.
        Dispatcher.runOnCommonThread(BrowserUI::clearShareCache);
    }

    private static void clearShareCache() {
        StorageUtil.deleteDir(StoragePaths.getPhotosPath() + "/share/");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history only on the first key-down, not on repeats. With no
        // history, the default handling runs.
        if (webView.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brower_close:
                finish();
                break;
            case R.id.browser_header_return:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.browser_header_right_text:
                // Priority order: share parameters in shareData, then the JSON stored by
                // enableShareButton, then the point-detail link. The point-detail branch is chosen
                // only when the displayed text matches the point_detail string.
                if (hasShareParams()) {
                    try {
                        HashMap<String, String> shareParams = buildShareParams(shareData);
                        if ("yes".equals(shareParams.get("cash_hidden"))) {
                            return;
                        }
                        if (isTaskShare) {
                            ShareTaskDialog dialog = new ShareTaskDialog(this, shareParams);
                            dialog.shareNow();
                        } else {
                            ShareDialog dialog = new ShareDialog(this, shareParams);
                            dialog.shareNow();
                        }
                        ArrayList<ShareItem> items = new ArrayList<>();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (hasShareTarget) {
                    try {
                        HashMap<String, String> shareParams = parseShareParams(shareJson);
                        ShareDialog dialog = new ShareDialog(this, shareParams);
                        dialog.shareNow();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (rightText.getText().equals(getString(R.string.point_detail))) {
                    BeanIncomeRecordUI.start(this);
                }
                break;
            case R.id.control_left:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.control_right:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.control_refresh:
                webView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. 1001 is the request code that pickFriends passes to
        // FriendSelectorUI.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                if (data != null) {
                    int[] userIds = data.getIntArrayExtra("friend_selector_userid_list");
                    notifyFriendsSelected(userIds);
                }
            } else {
                // Any other request code goes to the pending share payload if it implements
                // OnActivityResultListener. The payload is then cleared so a later result is not
                // delivered to it again.
                ShareDispatcher target = pendingShareHandler;
                if (target instanceof OnActivityResultListener) {
                    OnActivityResultListener responder = (OnActivityResultListener) target;
                    responder.onActivityResult(requestCode, resultCode, data);
                    pendingShareHandler = null;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected boolean handleMessage(Message msg) {
        // Each case expects msg.arg1 or msg.obj in a fixed shape, and a wrong obj type throws at
        // the cast. The method returns true for every code, including ones with no case.
        switch (msg.what) {
            case 40600001:
                showWaitingDialog2(msg.arg1);
                break;
            case 40600002:
                // Needs a shareTo JSON with both title and content; if either is missing,
                // getString throws and nothing is shared. msg.obj fills the invite_code slot, and
                // Locale.US keeps %d in ASCII digits.
                String shareTo = shareData.get("shareTo");
                JSONObject root;
                if (shareTo != null) {
                    try {
                        root = new JSONObject(shareTo);
                        String title = root.getString("title");
                        String content = root.getString("content");
                        String url = String.format(Locale.US, "%sactivity_cash_pack/shared.php?invite_code=%s&user_id=%d&user_name=%s",
                                ApiUrls.getWwwHomeUrl(),
                                msg.obj,
                                MasterManager.getMasterId(),
                                MasterManager.getMasterName());
                        shareWebPage(url, title, content);
                    } catch (JSONException ignored) {
                    }
                }
                break;
            case 40600003:
                BuyCoinActUI.start(getContext());
                break;
            case 40600004:
                if (msg.obj != null) {
                    // Only the first entry of types picks the channel. Types 1 and 2 need WeChat,
                    // otherwise a toast is shown and nothing is shared. Types 3 and 4 keep their
                    // payload in pendingShareHandler for onActivityResult. The icon is the cached
                    // app icon unless the page supplied iconUrl.
                    JsBridge.ShareInfo params = (JsBridge.ShareInfo) msg.obj;
                    ShareItem item = null;
                    switch (params.types[0]) {
                        case 1:
                            if (InviteCodeProvider.isWeChatUsable()) {
                                item = new ShareItem(params.title, R.drawable.share_weichat_friends_ic_normal, new WechatShare.WechatSessionShare(this));
                            } else {
                                showToast(R.string.share_toast_not_installed_wechat);
                            }
                            break;
                        case 2:
                            if (InviteCodeProvider.isWeChatUsable()) {
                                item = new ShareItem(params.title, R.drawable.share_weichat_friends_ic_normal, new WechatShare.WechatTimelineShare(this));
                            } else {
                                showToast(R.string.share_toast_not_installed_wechat);
                            }
                            break;
                        case 3:
                            item = new ShareItem(params.title, R.drawable.share_weichat_friends_ic_normal, new WechatFriendsCallback(this, this));
                            pendingShareHandler = item.getPayload();
                            break;
                        case 4:
                            item = new ShareItem(params.title, R.drawable.share_weichat_friends_ic_normal, new WechatTimelineCallback(this, this));
                            pendingShareHandler = item.getPayload();
                            break;
                        default:
                            break;
                    }
                    if (item != null) {
                        String iconFile = AppIconCache.getOrCreateIconFile(getContext(), R.raw.app_icon, null);
                        if (!TextUtils.isEmpty(params.iconUrl)) {
                            iconFile = params.iconUrl;
                        }
                        item.getPayload().shareText(params.title, params.content,
                                TextUtils.isEmpty(iconFile) ? "" : iconFile, params.url);
                    }
                }
                break;
            case 40600005:
                int userId = msg.arg1;
                // A user id of 0 is ignored.
                if (userId != 0) {
                    FriendHomeUI.start(getContext(), userId, 0, 2, BrowserUI.class.getSimpleName());
                }
                break;
            case 40600006:
                int chatRoomId = msg.arg1;
                if (chatRoomId != 0) {
                    RoomOfflineInfoUI.start(getContext(), chatRoomId);
                }
                break;
            case 40600007:
                UnregisterUI.start(getContext());
                break;
            case 40600008:
                int uid = msg.arg1;
                ChatUI.startWithCalling(getContext(), uid, false);
                break;
            case 40600009:
                int storyId = msg.arg1;
                String mTrackId = (String) msg.obj;
                // fetchMomentDetail skips a non-positive id or an empty track id.
                fetchMomentDetail(storyId, mTrackId);
                break;
            case 40600010:
                String momentTitle = (String) msg.obj;
                openMomentTopic(momentTitle);
                break;
            case 40600011:
                openMomentEdit();
                break;
            case 40600012:
                int shareCount = msg.arg1;
                // Opens the friend picker with this limit. The selection returns through
                // onActivityResult with code 1001.
                pickFriends(shareCount);
                break;
            case 40600013:
                showWaitingDialog("图片生成中...");
                // The WebView is drawn to a bitmap on the UI thread. The file is written on the
                // common thread, and shareImage runs back on the UI thread with the same
                // ResultHolder.
                Bitmap bitmap = ViewHelper.createBitmapFromView(webView);
                ResultHolder result = new ResultHolder();
                Dispatcher.runOnCommonThread(() -> saveShareImage(bitmap, result));
                break;
            case 40600014:
                int callFuncId = msg.arg1;
                notifyUserId(callFuncId);
                break;
            case 40600015:
                int funcId = msg.arg1;
                notifySessionId(funcId);
                break;
            case 40600016:
                // 40600016 only stores the JSON and shows the share button; 40600017 below opens
                // the share dialog at once.
                String shareJson = (String) msg.obj;
                enableShareButton(shareJson);
                break;
            case 40600017:
                String shareParams = (String) msg.obj;
                shareFromJson(shareParams);
                break;
            case 40600018:
                String title = (String) msg.obj;
                setPageTitle(title);
                break;
            case 40600019:
                String shareStatus = (String) msg.obj;
                updateTitleVisibility(shareStatus);
                break;
            case 40600020:
                finish();
                break;
            case 40600021:
                int status = msg.arg1;
                notifyShareResult(status);
                break;
        }
        return true;
    }

    /**
     * The file name is the current time in milliseconds. The UI-thread share is posted only after
     * saveImage returns, so the file exists before it is shared.
     */
    private void saveShareImage(Bitmap bitmap, ResultHolder holder) {
        String path = StoragePaths.getPhotosPath() + "/share/" + System.currentTimeMillis() + ".jpg";
        StorageUtil.saveImage(bitmap, path, Bitmap.CompressFormat.PNG, 70, true);
        Dispatcher.runOnUiThread(() -> shareImage(holder, path));
    }

    private void shareImage(ResultHolder holder, String path) {
        holder.share(getContext(), path);
        // Dismisses the waiting dialog that message 40600013 showed.
        dismissWaitingDialog();
    }

    private void updateTitleVisibility(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Case-insensitive "show" or "hide" toggles the right header text; any other value is
        // ignored.
        if (message.equalsIgnoreCase("show")) {
            rightText.setVisibility(View.VISIBLE);
        } else if (message.equalsIgnoreCase("hide")) {
            rightText.setVisibility(View.GONE);
        }
    }

    /**
     * Null becomes empty, and titles longer than 10 characters are cut: "abcdefghijklm" becomes
     * "abcdefghij...". Both the header view and the activity title are set.
     */
    private void setPageTitle(String title) {
        if (title == null) {
            title = "";
        }
        if (title.length() > 10) {
            title = title.substring(0, 10) + "...";
        }
        titleView.setText(title);
        setTitle(title);

    }

    private void shareFromJson(String json) {
        try {
            HashMap<String, String> shareParams = parseShareParams(json);
            ShareDialog dialog = new ShareDialog(this, shareParams);
            dialog.shareNow();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean hasShareTarget;
    private String shareJson;

    /**
     * Nothing in this class resets hasShareTarget, so the share button stays tied to this JSON for
     * the rest of the activity.
     */
    private void enableShareButton(String json) {
        hasShareTarget = true;
        shareJson = json;
        rightText.setText(R.string.share_to);
        rightText.setVisibility(View.VISIBLE);
    }


    private void openMomentEdit() {
        MomentEditUI.start(getContext());
    }

    private void openMomentTopic(String title) {
        MomentTopicNewUI.startWithTitle(getContext(), title);
    }

    private void fetchMomentDetail(int moment_id, String track_id) {
        // Invalid ids and empty track ids are dropped without a request. The reply goes to
        // onMomentLoaded.
        if (moment_id <= 0 || TextUtils.isEmpty(track_id)) {
            return;
        }
        MomentApi.getMomentDetails(moment_id, track_id, r -> onMomentLoaded(r));
    }

    /**
     * Opens the moment details on success, otherwise shows the moment_invalid toast.
     */
    private void onMomentLoaded(ApiResult2 r) {
        if (r.isSuccess()) {
            MomentInfo info = (MomentInfo) r.getData();
            MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(info);
            MomentDetailsNewUI.launch(getContext(), params);
        } else {
            AppUtils.showToast(R.string.moment_invalid);
        }
    }

    /**
     * Always shares as a WeChat session message with the cached app icon. It stops with a toast
     * when WeChat is not usable.
     */
    private void shareWebPage(String url, String title, String content) {
        if (!InviteCodeProvider.isWeChatUsable()) {
            showToast(R.string.share_toast_not_installed_wechat);
            return;
        }
        ShareItem item = new ShareItem("分享现金红包",
                R.drawable.share_weichat_friends_ic_normal,
                new WechatShare.WechatSessionShare(this));
        String iconFile = AppIconCache.getOrCreateIconFile(getContext(), R.raw.app_icon, null);
        item.getPayload().shareText(title, content, TextUtils.isEmpty(iconFile) ? "" : iconFile, url);
    }


    /**
     * Read under the "shareTo" key, which holds a JSON string. The same map object is given to the
     * JsBridge in onInitView.
     */
    private Map<String, String> shareData = new HashMap<>();

    /**
     * Compares only the host part with trustedHost; a null link gives false.
     */
    private boolean isTrustedUrl(String link) {
        return link != null && TextUtils.equals(Uri.parse(link).getHost(), trustedHost);
    }

    private void logDebug(String msg) {
        AppLogger.d("BrowserUI", msg, false);
    }

    /**
     * Starts with url = shareUrl. Each non-empty field of the shareTo JSON is then copied in, and
     * a non-empty "url" field replaces shareUrl. optString returns "" for a missing key, so
     * missing fields are simply left out.
     */
    private HashMap<String, String> buildShareParams(Map<String, String> shareData) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        String shareTo = shareData.get("shareTo");
        params.put("url", shareUrl);
        if (!TextUtils.isEmpty(shareTo)) {
            JSONObject shareToJson = new JSONObject(shareTo);
            String id = shareToJson.optString("id");
            String title = shareToJson.optString("title");
            String content = shareToJson.optString("content");
            String image = shareToJson.optString("image");
            String share_link = shareToJson.optString("url");
            if (!TextUtils.isEmpty(id)) {
                params.put("id", id);
            }
            if (!TextUtils.isEmpty(title)) {
                params.put("title", title);
            }
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }
            if (!TextUtils.isEmpty(image)) {
                params.put("image", image);
            }
            if (!TextUtils.isEmpty(share_link)) {
                params.put("url", share_link);
            }
        }
        return params;
    }

    /**
     * Same as buildShareParams, plus "types" joined with commas: [1,3] becomes "1,3", and a
     * non-numeric entry becomes 0 through optInt. An empty shareTo yields only the url entry.
     */
    private HashMap<String, String> parseShareParams(String shareTo) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", shareUrl);
        if (!TextUtils.isEmpty(shareTo)) {
            JSONObject shareToJson = new JSONObject(shareTo);
            String id = shareToJson.optString("id");
            String title = shareToJson.optString("title");
            String content = shareToJson.optString("content");
            String image = shareToJson.optString("image");
            String share_link = shareToJson.optString("url");
            JSONArray types = shareToJson.optJSONArray("types");
            if (!TextUtils.isEmpty(id)) {
                params.put("id", id);
            }
            if (!TextUtils.isEmpty(title)) {
                params.put("title", title);
            }
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }
            if (!TextUtils.isEmpty(image)) {
                params.put("image", image);
            }
            if (!TextUtils.isEmpty(share_link)) {
                params.put("url", share_link);
            }
            if (types != null && types.length() > 0) {
                StringBuilder typeBuilder = new StringBuilder("");
                for (int i = 0; i < types.length(); i++) {
                    if (i > 0) {
                        typeBuilder.append(',');
                    }
                    typeBuilder.append(types.optInt(i));
                }
                String typeString = typeBuilder.toString();
                params.put("types", typeString);
            }
        }

        return params;
    }

    /**
     * isTaskShare wins outright. A non-empty shareTo counts unless its cash_hidden is "yes".
     * Invalid JSON, or a missing cash_hidden key (getString throws), still returns true.
     */
    private boolean hasShareParams() {
        String shareTo = shareData.get("shareTo");
        if (isTaskShare) {
            return true;
        }
        if (!TextUtils.isEmpty(shareTo)) {
            try {
                JSONObject shareToJson = new JSONObject(shareTo);
                if ("yes".equals(shareToJson.getString("cash_hidden"))) {
                    return false;
                }
            } catch (JSONException e) {
            }
            return true;
        }
        return false;
    }


    /**
     * Shows the user info dialog for the given id, which can be closed by tapping outside it.
     */
    private void showWaitingDialog2(int userId) {
        UserInfoDialog dialog = new UserInfoDialog(this, userId);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Request code 1001 must match the check in onActivityResult. filterIds is empty, so no friend
     * is excluded.
     */
    private void pickFriends(int limit) {
        FriendSelectorUI.FriendSelectorParams params = new FriendSelectorUI.FriendSelectorParams();
        params.topTitle = AppUtils.getContext().getString(R.string.friend_select);
        params.buttonTitle = AppUtils.getContext().getString(R.string.common_ok);
        params.online = false;
        params.count = limit;
        params.filterIds = new ArrayList<>();
        FriendSelectorUI.start(this, params, 1001);
    }

    /**
     * Builds one object per id. For ids [3], it calls
     * window.friendSelectorCallBack([{"user_id":3,"user_name":...}]). An empty or null selection
     * sends nothing. The script's return value is ignored.
     */
    private void notifyFriendsSelected(int[] userIds) {
        if (userIds == null || userIds.length <= 0) {
            return;
        }
        JSONArray array = new JSONArray();
        for (int id : userIds) {
            String name = UserCardManager.getUserName(id);
            Map<String, Object> friend = new HashMap<>();
            friend.put("user_id", id);
            friend.put("user_name", name);
            array.put(new JSONObject(friend));
        }
        String func = "window.friendSelectorCallBack(" + array + ")";
        webView.evaluateJavascript(func, BrowserUI::onJsReturnFriends);
    }

    private static void onJsReturnFriends(String s) {
    }

    /**
     * Passes the current master id and the page's callback id. Unlike the session and share
     * callbacks, this one has no host check.
     */
    private void notifyUserId(int callFuncId) {
        String func = "window.getUserIDCallBack(" + MasterManager.getMasterId() + ", " + callFuncId + ")";
        webView.evaluateJavascript(func, BrowserUI::onJsReturnUserId);
    }

    private static void onJsReturnUserId(String s) {
    }

    /**
     * Sent only when the current page's host matches trustedHost. The session id is wrapped in
     * quotes to form a JavaScript string.
     */
    private void notifySessionId(int funcId) {
        if (!isTrustedUrl(webView.getUrl())) {
            return;
        }
        String func = "window.getSessionIDCallBack(" + "\"" + MasterManager.getSessionId() + "\"" + ", " + funcId + ")";
        AppLogger.e("getSessionIDCallBack funcId = " + funcId);
        webView.evaluateJavascript(func, BrowserUI::onJsReturnSession);
    }

    private static void onJsReturnSession(String s) {
    }

    /**
     * Uses the same host check as notifySessionId. The page receives the session id and the
     * status, which onShareResult supplies from errCode.
     */
    private void notifyShareResult(int status) {
        if (!isTrustedUrl(webView.getUrl())) {
            return;
        }
        String func = "window.getShareResultCallBack(" + "\"" + MasterManager.getSessionId() + "\"" + ", " + status + ")";
        AppLogger.e("getShareResultCallBack status = " + status);
        webView.evaluateJavascript(func, BrowserUI::onJsReturnShare);
    }

    private static void onJsReturnShare(String s) {
    }


    /**
     * Returns null here, so onReceivedTitle uses each page's own title.
     */
    protected String getPageTitle() {
        return null;
    }

    @Override
    public void onShareFailed() {

    }

    /**
     * Forwards the share error code to the page. Failed and cancelled callbacks do nothing.
     */
    @Override
    public void onShareResult(int shareType, int errCode, Object response) {
        notifyShareResult(errCode);
    }

    @Override
    public void onShareCancelled() {

    }
}
