/*
 * A minimal bound service: binding returns a new, empty AssistBinder, and creation and destruction
 * are only logged. RoomForegroundService binds to it and uses the resulting connection callback as
 * its cue to enter the foreground.
 */
package chatroom.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.velmeria.lmkit.debug.AppLogger;

public class AssistService extends Service {
    private final String logTag = "RoomForegroundService";

    public class AssistBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.d(logTag, "AssistService onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AssistBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.d(logTag, "AssistService onDestory");
    }
}
