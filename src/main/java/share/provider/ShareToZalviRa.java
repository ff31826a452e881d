/*
 * Receives a system ACTION_SEND text share, passes the EXTRA_TEXT string to ZalviRaUI under
 * extra_share_text, and then closes itself. launchTarget either opens the target directly with its
 * parent stack or hands it to SplashUI first.
 */
package share.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import booter.AppBootstrap;
import booter.Router;
import booter.SplashUI;

import zalvira.ZalviRaUI;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.stats.StatsHelper;

/**
 * 语玩分享给 语玩大厅
 */
public class ShareToZalviRa extends Activity {

    //跳转过渡值
    public static String extraIntentKey = "extra_intent";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatsHelper.onEvent(this,"event_share_torvedor_chat_hall","点击分享给语玩寻友大厅");

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/")) {
                String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                Intent innerIntent = new Intent(getBaseContext(), ZalviRaUI.class);
                innerIntent.putExtra("extra_share_text", text);
                launchTarget(Router.wrapIntent(getBaseContext(), innerIntent, true));
            }
        }

        finish();
    }

    private void launchTarget(Intent intent){
        // The worker, JNI and a non-zero user id must all be ready; otherwise the target intent is
        // carried inside the splash intent under extraIntentKey.
        if (!AppBootstrap.isWorkerStarted() || !AppBootstrap.isJniInitialized() || MasterManager.getMaster().getUserId() == 0) {
            Intent splashIntent = new Intent(this, SplashUI.class);
            splashIntent.putExtra(extraIntentKey, intent);
            startActivity(splashIntent);
        } else {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(intent)
                    .startActivities();
        }
    }

}
