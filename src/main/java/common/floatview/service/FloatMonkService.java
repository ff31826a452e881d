/*
 * Started, unbound service that owns the floating window for as long as it lives. On create it
 * registers itself as the manager's host, listens for the system's close-system-dialogs broadcast
 * with a home-watching receiver, and shows the window. On destroy it hides the window and
 * unregisters that receiver.
 */
package common.floatview.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import common.floatview.FloatHost;
import common.floatview.FloatViewManager;
import common.floatview.FloatWindowHelper;
import common.floatview.receiver.HomeWatcherReceiver;

public class FloatMonkService extends Service implements FloatHost {

    private HomeWatcherReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FloatViewManager.getInstance().setHost(this);
        receiver = new HomeWatcherReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver, intentFilter);
        showFloatWindow();
    }

    private void showFloatWindow() {
        FloatWindowHelper.show(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatWindowHelper.hide();
        if (receiver != null) {
            // The null check covers a destroy that runs before onCreate got as far as creating the
            // receiver.
            unregisterReceiver(receiver);
        }
    }
}
