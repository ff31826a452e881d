/*
 * Opens a URL in the in-app browser screen. It passes the current connectivity state and display
 * flags in a nested bundle and lets the router adjust the intent before starting it.
 */
package common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import booter.Router;

import cn.velmeria.lmkit.device.NetworkHelper;

import common.ui.BrowserUI;

public class BrowserLauncher {

    public static void open(Context context, String url) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Connectivity is read once here, when the screen is launched.
        bundle.putBoolean("netstate", NetworkHelper.isConnected(context));
        bundle.putBoolean("adaptScreen", true);
        intent.setClass(context, BrowserUI.class);
        intent.putExtra("url", url);
        intent.putExtra("showOtherControl", false);
        intent.putExtra("bundle", bundle);
        // The router's returned intent replaces the one built above and is the one that gets
        // started.
        intent = Router.wrapIntent(context, intent, true);
        context.startActivity(intent);
    }
}
