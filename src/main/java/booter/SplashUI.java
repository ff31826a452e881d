/*
 * Runs the launch screen: it asks for storage permissions, then phone state, then either enters
 * the app at once when the worker and JNI are already up, or shows a cached splash ad while
 * startup runs. Leaving the splash needs readyToEnter, which only the skip button and the timeout
 * message 32766 set; tryEnterMain then retries every two seconds until the worker has started.
 * enterMainOrLogin picks the main screen for a normal session and the login screen otherwise, then
 * finishes the splash. Messages registered in startAppFlow reach handleMessage, which can reload
 * the ad and push the timeout back.
 */
package booter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import call.callcontrol.TelephonyStateManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.debug.TimeLineLogger;
import cn.velmeria.lmkit.device.IntentHelper;

import api.cpp.client.AccountRequests;
import common.access.AppEnvironment;
import common.access.ChannelInfo;
import common.debug.DebugUI;
import common.location.LocationHelper;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.AppSettings;
import common.util.NavBarUtils;
import common.util.SplashManager;
import common.ui.BaseActivity;

import home.FrameworkUI;

import java.util.concurrent.TimeUnit;

import login.LoginUI;

public class SplashUI extends BaseActivity {

    /**
     * Message ids registered with the handler in startAppFlow on the slow-start path.
     */
    private int[] messageIds = new int[]{40000002, 40000023, 40000035, 40000043};
    /**
     * Gate for leaving the splash. Start messages alone call tryEnterMain but are ignored until
     * this is true, so the ad stays up until the timeout unless the user skips.
     */
    private boolean readyToEnter;

    private ImageView logoView;
    private ImageView rootView;
    private TextView closeView;

    private String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    private TextView initTextView;

    /**
     * Ad link handed to the main screen as extra_ad_url; filled only when the user taps an ad with
     * a non-empty link and cleared by skip.
     */
    private String adUrl = "";

    private long startTime = System.currentTimeMillis();

    @Override
    protected void setStatusBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher intent on an activity that is not the task root means the app's task already
        // exists; this extra splash is finished, and returning skips the layout.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null
                    && Intent.ACTION_MAIN.equals(intent.getAction())
                    && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.ui_splash);
    }

    @Override
    protected void onInitView() {
        logoView = findViewById(R.id.splash_app_logo);
        rootView = findViewById(R.id.splash_root);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // Forces the background image view to the full screen height reported by NavBarUtils.
        params.height = NavBarUtils.getScreenSize(this)[1];
        rootView.setLayoutParams(params);
        closeView = findViewById(R.id.close);
        closeView.setBackgroundResource(R.drawable.ad_close_bg);
        closeView.setOnClickListener(this::onSkipClicked);
        initTextView = findViewById(R.id.tv_app_init);
        if (DebugConfig.isEnabled()) {
            logoView.setOnClickListener(this::onDebugClicked);
        }
        // Channel 80002 gets the test variant of the bottom image; every other channel gets the
        // normal one.
        if (ChannelInfo.getChannelId() != 80002) {
            logoView.setImageResource(R.drawable.splash_bottom_image);
        } else {
            logoView.setImageResource(R.drawable.splash_bottom_image_test);
        }
    }

    private void onSkipClicked(View view) {
        // Skipping makes the splash ready and drops any ad link already tapped, so the main screen
        // opens without it.
        readyToEnter = true;
        adUrl = "";
        tryEnterMain();
    }

    private void onDebugClicked(View view) {
        startActivity(new Intent(this, DebugUI.class));
    }

    @Override
    protected void onInitData() {
        requestPermission();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen runs the whole permission chain again, ending in startAppFlow
        // once storage is granted.
        requestPermission();
    }

    @Override
    public void requestPermission() {
        requestStoragePermissions();
    }

    private void requestStoragePermissions() {
        // Storage is required: a denial shows a dialog whose button closes the splash, and a
        // rationale request offers retry, which asks again, or cancel, which closes it. Only a
        // grant moves on to the phone-state check.
        PermissionHelper.getInstance().requestEachPermissions(this, storagePermissions, new PermissionResultListener() {
            @Override
            public void onGranted(String permission) {
                checkPhonePermission();
            }

            private void onExitClicked(View view, boolean checked) {
                SplashUI.this.finish();
            }

            @Override
            public void onDenied(String permission) {
                PermissionDialogUtil.getInstance().showRationaleDialog(SplashUI.this,
                        R.string.permission_denied_dialog_location, this::onExitClicked);
            }

            private void onCancelClicked(View view, boolean checked) {
                SplashUI.this.finish();
            }

            private void onRetryClicked(View view, boolean checked) {
                SplashUI.this.requestStoragePermissions();
            }

            @Override
            public void onRationaleNeeded(String permission) {
                PermissionDialogUtil.getInstance().showRationaleWithExit(
                        SplashUI.this, this::onRetryClicked, this::onCancelClicked);
            }
        });
    }

    private void checkPhonePermission() {
        // The alu-permission timeline ends at the top of startAppFlow, so it spans the phone-state
        // prompt when one is shown.
        TimeLineLogger.begin("alu-permission");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Phone state is optional: grant, denial and rationale all continue into startAppFlow.
            PermissionHelper.getInstance().requestEachPermissions(this, phonePermissions, new PermissionResultListener() {
                @Override
                public void onGranted(String permission) {
                    startAppFlow();
                }

                @Override
                public void onDenied(String permission) {
                    startAppFlow();
                }

                @Override
                public void onRationaleNeeded(String permission) {
                    startAppFlow();
                }
            });
        } else {
            startAppFlow();
        }
    }

    private void startAppFlow() {
        TimeLineLogger.end("alu-permission");
        LocationHelper.getInstance().requestMasterIp();
        // With the worker and JNI already up, no ad, shortcut, expiry check or timeout is set up
        // and the app is entered at once.
        if (AppBootstrap.isWorkerStarted() && AppBootstrap.isJniInitialized()) {
            enterMainOrLogin();
        } else {
            showAd();
            createShortcut();
            checkEnterpriseExpiry();
            registerMessages(messageIds);
            // Fallback: enter the app after a timeout even if no start message arrives
            getHandler().sendEmptyMessageDelayed(32766, 3000L);
            // A NoClassDefFoundError from loading the telephony code is printed and ignored so
            // startup continues.
            try {
                TelephonyStateManager.register();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a cached image, the close button shows and the pending timeout is replaced by one of
     * 5000 ms, so the ad stays about five seconds instead of three. Without an image nothing
     * changes and the three-second fallback stands. Tapping the ad only stores its link;
     * navigation still waits for skip or the timeout.
     */
    private void showAd() {
        Bitmap splashBitmap = SplashManager.getSplashBitmap();
        String splashUrl = SplashManager.getSplashUrl();
        if (splashBitmap != null) {
            closeView.setVisibility(View.VISIBLE);
            getHandler().removeMessages(32766);
            getHandler().sendEmptyMessageDelayed(32766, 5000L);
            rootView.setBackground(new BitmapDrawable(getResources(), splashBitmap));
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (splashUrl != null && !splashUrl.equals("")) {
                        adUrl = splashUrl;
                    }
                }
            });
        }
    }

    private void createShortcut() {
        // The flag is set before the shortcut is created, so the shortcut is requested at most
        // once while the setting is kept.
        if (!AppSettings.isCreateShort()) {
            AppSettings.setCreateShort(true);
            IntentHelper.createShortcut(this, SplashUI.class, R.drawable.app_icon, torvedor.base.R.string.app_name);
        }
    }

    private void checkEnterpriseExpiry() {
        // An expired trial shows a toast and kills the process one second later on a scheduled
        // thread, leaving the toast time to appear.
        if (AppEnvironment.isTrialExpired(this)) {
            showToast(R.string.app_enterprise_expire);
            Dispatcher.runOnScheduledThread(new Runnable() {
                @Override
                public void run() {
                    Process.killProcess(Process.myPid());
                }
            }, 1L, TimeUnit.SECONDS);
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // 32766 is the timeout that makes the splash ready; 40000035 shows the ad again and
        // restarts the five-second timeout; 40000002 and 40000023 only try to enter, which does
        // nothing until the splash is ready. Every message returns false.
        switch (msg.what) {
            case 32766:
                readyToEnter = true;
                tryEnterMain();
                break;
            case 40000035:
                showAd();
                getHandler().removeMessages(32766);
                getHandler().sendEmptyMessageDelayed(32766, 5000L);
                break;
            case 40000002:
            case 40000023:
                AppLogger.d("recv msg, app has been started, jump to login.");
                tryEnterMain();
                break;
        }
        return false;
    }

    private synchronized void tryEnterMain() {
        // Example: the timeout fires at 3 s while the worker is still starting, so the check
        // repeats at 5 s, 7 s and so on, and enters at the first check after the worker starts.
        if (!readyToEnter) return;
        if (!AppBootstrap.isWorkerStarted()) {
            getHandler().postDelayed(this::tryEnterMain, 2000L);
            return;
        }
        enterMainOrLogin();
    }

    private void enterMainOrLogin() {
        // A normal session opens the main screen, passing the tapped ad link and forwarding any
        // extra_intent this splash was started with.
        if (MasterManager.isNormal()) {
            Intent intent = new Intent(this, FrameworkUI.class);
            intent.putExtra("extra_ad_url", adUrl);
            intent.putExtra("extra_intent", (Parcelable) getIntent().getParcelableExtra("extra_intent"));
            startActivity(intent);
        } else if (AppSettings.isLoginOnce()) {
            AppSettings.setLoginOnce(false);
            AccountRequests.logout(MasterManager.getMasterId());
            LoginUI.start(this, false);
        } else {
            LoginUI.start(this, false);
        }
        // No transition animation, and finishing keeps the splash out of the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

}
