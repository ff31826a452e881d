/*
 * Builds and sends two system intents: one opens this app's page in an app market, and one asks
 * the launcher to add a home-screen shortcut for an activity.
 */
package cn.velmeria.lmkit.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 常用的跳转.
 */
public class IntentHelper {

    /**
     * 打开应用市场中本应用的页面.
     */
    public static void showMarket(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * 在桌面创建启动 target 的快捷方式.
     */
    @SuppressWarnings("deprecation")
    public static void createShortcut(Context context, Class<?> target, int iconRes, int nameRes) {
        Intent launch = new Intent(context, target);
        // MAIN plus LAUNCHER makes the shortcut open target the same way a launcher icon would.
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameRes));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        // The duplicate extra set to false asks the launcher not to add a second shortcut with the
        // same name. The broadcast gives no result, so success cannot be checked here.
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }
}
