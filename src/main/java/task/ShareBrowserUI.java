package task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import booter.config.NetworkTypeUtils;

import cn.a.a.a_2;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.access.ChannelInfo;
import common.util.VersionManager;
import common.model.HybridHostJsScope;
import common.ui.BaseActivity;

import friend.FriendHomeUI;

public class ShareBrowserUI extends BaseActivity {

    private String url;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * Codes passed to registerMessages in onCreate; handleMessage only reacts to codes listed
     * here.
     */
    private int[] messageCodes = new int[]{
            11000
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky immersive mode hides the navigation bar, and it stays hidden after the user
        // swipes it back briefly.
        getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        usePlatformTheme();
        setContentView(R.layout.ui_hybrid);
        registerMessages(messageCodes);
    }

    @Override
    protected void onPreInitView() {
        Intent intent = getIntent();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        url = intent.getStringExtra("url");
        if ((!url.contains("http://") && !url.contains("https://") && !url.contains("file:///"))) {
            url = "http://" + url;
        }
    }

    @Override
    protected void onInitView() {
        webView = findViewById(R.id.browser);
        progressBar = (ProgressBar) $(R.id.loading_progressbar);
        titleView = (TextView) $(R.id.browser_title);
        findViewById(R.id.browser_share_to).setVisibility(View.VISIBLE);
        findViewById(R.id.browser_share_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        $(R.id.browser_header_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return button first walks back through the WebView history and closes the
                // screen only when there is nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // An exception anywhere in the configuration is printed and skipped, so the page still
        // loads with whatever settings were applied before the failure.
        try {
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setUseWideViewPort(false);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(true);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setDisplayZoomControls(false);
            // The network type is reduced to two values: a result of 2 gives NetType/1, and any
            // other result gives NetType/2.
            int netType = NetworkTypeUtils.getNetworkType() != 2 ? 2 : 1;
            // The tokens are appended in a fixed order after the default agent: " Torvedor/<min
            // version> NetType/<n> Ctype/1 UserFrom/<channel id>".
            String info = settings.getUserAgentString() + " Torvedor/" + VersionManager.getMinVersionCode();
            String info2 = info + " NetType/" + netType;
            String info3 = info2 + " Ctype/" + 1;
            String info4 = info3 + " UserFrom/" + ChannelInfo.getChannelId();
            settings.setUserAgentString(info4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.requestFocusFromTouch();
        // The JavaScript bridge is registered under the name "HostApp", with HybridHostJsScope
        // supplying the callable methods.
        JsWebChromeClient chromeClient = new JsWebChromeClient("HostApp", HybridHostJsScope.class);
        webView.setWebChromeClient(chromeClient);
        // A transparent background lets the layout behind the WebView show until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(url);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 11000:
                int userId = msg.arg1;
                // A user id of 0 is treated as no user, and no screen is opened.
                if (userId != 0) {
                    FriendHomeUI.start(getContext(), userId, 0, 2, ShareBrowserUI.class.getSimpleName());
                }
                break;
        }
        // Returning false for every code, including 11000, leaves the message unconsumed.
        return false;
    }

    class JsWebChromeClient extends a_2 {

        public JsWebChromeClient(String tag, Class c) {
            super(tag, c);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar stays visible for 500 ms and is then hidden on the UI thread. Any
            // lower value shows a hidden bar again, so a later navigation displays its own
            // progress.
            if (newProgress == 100) {
                Dispatcher.delayRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 500);
            } else if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The progress value is set on every callback, including the final 100 before the
            // delayed hide.
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A non-empty title goes into the header, except for one exact title
            // (case-insensitive), which is passed to the superclass like an empty title.
            if (!TextUtils.isEmpty(title)) {
                if (title.equalsIgnoreCase("陪伴详情")) {
                    super.onReceivedTitle(view, title);
                } else {
                    titleView.setText(title);
                }
            } else {
                super.onReceivedTitle(view, title);
            }
        }
    }

}
