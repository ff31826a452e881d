/*
 * The incoming intent's contents are ignored and the current connectivity is checked at each
 * delivery, so every broadcast reports the state at that moment. The local broadcast never leaves
 * this process.
 */
package booter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.velmeria.lmkit.device.NetworkHelper;

/**
 * Turns connectivity changes into the app's local ACTION_NET_CONNECTED / ACTION_NET_DISCONNECTED
 * broadcasts, which the pages listen to.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = NetworkHelper.isConnected(context) ? "ACTION_NET_CONNECTED" : "ACTION_NET_DISCONNECTED";
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
