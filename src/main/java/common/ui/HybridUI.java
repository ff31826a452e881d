/*
 * Full-screen WebView page. The static openUrl helpers check connectivity and pass the URL and a
 * progress flag in the intent. onPreInitView normalises the URL, and onInitView configures the
 * WebView and loads the page. A custom chrome client drives the progress bar and header title, and
 * the registered message 11000 opens a user's home page from a uid in arg1. The back control walks
 * the page history before closing, and onDestroy tears the WebView down.
 */
package common.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.header.StatusBarUtils;
import common.model.HybridHostJsScope;

import friend.FriendHomeUI;

public class HybridUI extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    private String url;

    /**
     * Taken from the can_show_progress extra. When false, the bar starts hidden and is not shown
     * again while loading.
     */
    private boolean showProgress = true;

    /**
     * Passed to registerMessages in onCreate; handleMessage acts on 11000.
     */
    private int[] messageIds = new int[]{
            11000,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 11000:
                // arg1 carries the uid; 0 is ignored, so no home page opens without a user.
                int uid = msg.arg1;
                if (uid != 0) {
                    FriendHomeUI.start(getContext(), uid, 0, 2,
                            HybridUI.class.getSimpleName());
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 通过 WebView 展示一个链接页面
     */
    public static void openUrl(Context context, String url) {
        openUrlWithProgress(context, url,true);
    }

    /**
     * 通过 WebView 展示一个链接页面，可指定是否显示加载进度
     */
    public static void openUrlWithProgress(Context context, String url, boolean showProgress) {
        if (!NetworkHelper.isConnected(context)) {
            if (!url.contains("file:///")) {
                AppUtils.showToast(R.string.common_network_unavailable);
                return;
            }
        }
        // Surrounding whitespace is removed, and a blank result opens nothing.
        if (url != null) {
            url = url.trim();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, HybridUI.class);
        intent.putExtra("url", url);
        intent.putExtra("can_show_progress", showProgress);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏导航栏
        getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        usePlatformTheme();
        setContentView(R.layout.ui_hybrid);
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        Intent intent = getIntent();

        // 开启硬件加速
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        url = intent.getStringExtra("url");
        showProgress = intent.getBooleanExtra("can_show_progress",true);
        if (!url.contains("http://")
                && !url.contains("https://")
                && !url.contains("file:///")) {
            url = "http://" + url;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onInitView() {
        StatusBarUtils.applyStatusBarPaddingSdk23((FrameLayout) $(R.id.v5_common_header));

        webView = (WebView) findViewById(R.id.browser);
        progressBar = (ProgressBar) $(R.id.loading_progressbar);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        titleView = (TextView) $(R.id.browser_title);

        $(R.id.browser_header_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's return control steps back through the page history first and closes
                // the screen only when there is nothing left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // 设置WebView的一些常用属性
        try{
            // Later calls in this block override earlier ones, so the wide viewport ends up
            // enabled. Zoom stays unsupported with no on-screen controls, and JavaScript and DOM
            // storage are on. A failure is printed and loading continues with whatever was
            // applied.
            WebSettings webSettings = webView.getSettings();
            //设置编码
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setUseWideViewPort(false);
            webSettings.setSupportZoom(false);//不支持 Zoom 放大缩小
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能

            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小
            webSettings.setDomStorageEnabled(true);     // enable webview localStorage
            webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.requestFocusFromTouch();
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        WebViewClient webViewClient = new WebViewClient();
        webView.setWebViewClient(webViewClient);

        // The chrome client is built with the name HostApp and HybridHostJsScope as its scope; it
        // also updates the progress bar and title.
        webView.setWebChromeClient(new HostChromeClient("HostApp",
                HybridHostJsScope.class));
        // A transparent background lets the layout behind show until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: detach from the parent, clear history, load about:blank, drop child
        // views, then destroy. The WebView must not be used after destroy.
        if (webView != null) {
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(webView);
            }
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Closes with a fade instead of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Chrome client that passes alerts, prompts and empty or default titles to its base class, and
     * drives the progress bar and header title itself.
     */
    class HostChromeClient extends cn.a.a.a_2 {
        @SuppressWarnings("rawtypes")
        public HostChromeClient(String name, Class scope) {
            super(name, scope);
        }

        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(webView, s, s1, jsResult);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides after 500 ms. Below 100 it is shown again if progress display
            // was requested, so a new navigation brings it back. The value itself is set on every
            // call.
            if (newProgress == 100) {
                Dispatcher.delayRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 500);
            } else {
                if (showProgress) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
            return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            //无标题或者默认标题直接使用父类ChromeClient的
            if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("陪伴详情")) {
                super.onReceivedTitle(view, title);
            } else {
                titleView.setText(title);
            }
        }
    }
}
