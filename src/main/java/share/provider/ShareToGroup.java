/*
 * Receives a system ACTION_SEND share, forwards it to the group picker, and then closes itself.
 * Plain text goes on as extra_share_text, and an image Uri from EXTRA_STREAM is turned into a file
 * path under extra_share_path. launchTarget routes the picker through SplashUI until the worker,
 * JNI and user id are ready.
 */
package share.provider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import booter.AppBootstrap;
import booter.Router;
import booter.SplashUI;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.stats.StatsHelper;

import group.GroupSelectorUI;

public class ShareToGroup extends Activity {

    //跳转过渡值
    public static String extraIntentKey = "extra_intent";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatsHelper.onEvent(this,"event_share_torvedor_group","点击分享给语玩群");

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.equals("text/plain")) {
                String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                Intent innerIntent = new Intent(getBaseContext(), GroupSelectorUI.class);
                innerIntent.putExtra("extra_share_text", text);
                launchTarget(Router.wrapIntent(getBaseContext(), innerIntent, true));
            } else if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                Intent innerIntent = new Intent(getBaseContext(), GroupSelectorUI.class);
                innerIntent.putExtra("extra_share_path", StorageUtil.uriToPath(this, imageUri));
                launchTarget(Router.wrapIntent(getBaseContext(), innerIntent, true));
            }
        }

        // Reached on every path, including unmatched types, so nothing of this activity remains
        // visible.
        finish();
    }


    private void launchTarget(Intent intent){
        // Any unready condition sends the wrapped picker intent to SplashUI under extraIntentKey;
        // when all are ready, the intent opens with its parent stack rebuilt beneath it.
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
