/*
 * Receives a system ACTION_SEND share, forwards it to the friend picker, and then closes itself
 * without showing any UI. Text shares pass the EXTRA_TEXT string under extra_share_text; image
 * shares resolve the EXTRA_STREAM Uri to a file path under extra_share_path. launchTarget decides
 * whether the picker opens directly or goes through SplashUI first.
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

import friend.FriendSelectorUI;

public class ShareToFriend extends Activity {

    //跳转过渡值
    public static String extraIntentKey = "extra_intent";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatsHelper.onEvent(this,"event_share_torvedor_friend","点击分享给语玩好友");

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/")) {
                String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                Intent innerIntent = new Intent(getBaseContext(), FriendSelectorUI.class);
                innerIntent.putExtra("extra_share_text", text);
                launchTarget(Router.wrapIntent(getBaseContext(), innerIntent, true));
            } else if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                Intent innerIntent = new Intent(getBaseContext(), FriendSelectorUI.class);
                innerIntent.putExtra("extra_share_path", StorageUtil.uriToPath(this, imageUri));
                launchTarget(Router.wrapIntent(getBaseContext(), innerIntent, true));
            }
        }

        // Runs on every path, so this pass-through activity never stays on screen.
        finish();
    }

    private void launchTarget(Intent intent){
        // If the worker has not started, JNI is not initialized or the user id is 0, the picker
        // intent rides inside the splash intent under extraIntentKey; otherwise TaskStackBuilder
        // opens it on top of its declared parent stack so Back returns there.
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
