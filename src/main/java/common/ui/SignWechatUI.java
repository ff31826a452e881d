/*
 * Opens a browser page for the official-account follow and check-in task, with a bottom button
 * that launches an external messaging app. start() builds the page URL from ApiUrls. It opens the
 * page only when the network is connected or the URL is a local file URL; otherwise it shows a
 * toast. It also passes the session and user extras that BrowserUI reads. onCreate reveals the
 * bottom bar and wires its button.
 */
package common.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.ApiUrls;
import common.util.UserCardManager;
import common.util.VersionManager;

/**
 * 微信签到界面
 */
public class SignWechatUI extends BrowserUI {

    public static void start(Context context) {
        String strUrl = ApiUrls.getClientUrl() + "/help/OfficialAccountsFollow";
        Intent intent = new Intent(context, SignWechatUI.class);
        if (NetworkHelper.isConnected(context) || strUrl.contains("file:///")) {
            strUrl = strUrl.trim();
            if (TextUtils.isEmpty(strUrl)) {
                return;
            }
            Bundle packageBundle = new Bundle();
            // Records the connection state at launch inside the nested bundle, next to the
            // screen-adaptation flag.
            packageBundle.putBoolean("netstate", NetworkHelper.isConnected(context));
            packageBundle.putBoolean("adaptScreen", true);

            intent.putExtra("url", strUrl);
            intent.putExtra("showOtherControl", false);
            intent.putExtra("bundle", packageBundle);

            intent.putExtra("user_id", MasterManager.getMasterId());
            intent.putExtra("session_id", MasterManager.getSessionId());
            intent.putExtra("cur_version", VersionManager.getMinVersionCode());
            // The guest flag is whatever UserCardManager.isGroupUserId returns for the current
            // master id.
            intent.putExtra("is_guest", UserCardManager.isGroupUserId(MasterManager.getMasterId()));// 是否访客
            context.startActivity(intent);
        } else {
            AppUtils.showToast(R.string.common_network_unavailable);
        }
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.task_wechat_sign);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bottom bar is only made visible here, after the base layout exists.
        findViewById(R.id.fl_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_open_wechat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // Launches another app by explicit package and activity name. It needs
                    // FLAG_ACTIVITY_NEW_TASK to start as its own task.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (Exception e) {
                    AppUtils.showToast(R.string.share_toast_not_installed_wechat);
                }
            }
        });
    }
}
