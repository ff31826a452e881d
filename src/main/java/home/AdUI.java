/*
 * Shows a full-screen splash ad from SplashManager and closes on a close tap, on an ad tap that
 * opens its link, or after a countdown of about eight seconds. The back key is swallowed twice, by
 * onKeyDown and by an empty onBackPressed, so back never dismisses the ad.
 */
package home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.util.SplashManager;
import common.util.UserCardManager;
import common.util.VersionManager;

public class AdUI extends BaseActivity implements View.OnClickListener{

    /**
     * Empty, so registerMessages subscribes to nothing and handleMessage never has work.
     */
    private int[] messageIds = new int[]{};
    private TextView closeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_ad);
        registerMessages(messageIds);
        ImageView ivAd =  findViewById(R.id.ad_image);
        closeView = findViewById(R.id.close);
        Bitmap bitmap = SplashManager.getSplashBitmap();
        // Without a bitmap there is nothing to show, so the activity ends before any listener or
        // timer is set up.
        if (bitmap == null) {
            finish();
            return;
        }
        ivAd.setImageBitmap(bitmap);
        ivAd.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Runs 8300 ms with 1000 ms ticks; the ticks do nothing, and onFinish closes the screen
        // even if the user never taps.
        CountDownTimer timer=new CountDownTimer(8300, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                finish();
            }
        };

        timer.start();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.ad_image:
                String adurl = SplashManager.getSplashUrl();
                // An ad with a null or empty URL ignores the tap and stays open until the close
                // button or the timer ends it.
                if(adurl != null && !adurl.equals("")) {
                    BrowserUI.startBrowser(getContext(),SplashManager.getSplashUrl(),false,false,VersionManager.getMinVersionCode(),
                            MasterManager.getMasterId(),UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key so it never reaches the default handling.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    //禁止返回键
    @Override
    public void onBackPressed() {

    }
}
