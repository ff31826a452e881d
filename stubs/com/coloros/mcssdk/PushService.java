// Stand-in for the OPPO push SDK (com.coloros.mcssdk): push is not rebuilt; the device never supports it, nothing registers.
// The service the SDK would deliver messages to; with no OPPO push nothing is delivered.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.e.a_2;
import com.coloros.mcssdk.e.d_2;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void a(Context context, a_2 message) {
    }

    public void a(Context context, d_2 message) {
    }
}
