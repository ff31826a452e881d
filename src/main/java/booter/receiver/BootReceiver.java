/*
 * Any broadcast it receives, whatever the action, just calls initAsync; repeated broadcasts need
 * no guard here.
 */
package booter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import booter.AppBootstrap;

/**
 * 开机、解锁和存储卡变化时确保后台已启动 (initAsync runs the start-up once only).
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppBootstrap.initAsync();
    }
}
