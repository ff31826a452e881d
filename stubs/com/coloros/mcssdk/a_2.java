// Stand-in for the OPPO push SDK (com.coloros.mcssdk): push is not rebuilt; the device never supports it, nothing registers.
// a(context): whether the device supports OPPO push; c(): the manager; a(context, key, secret,
// callback): register; a(aliases): set aliases.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.d.c_2;

import java.util.List;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static boolean a(Context context) {
        return false;
    }

    public static a_2 c() {
        return instance;
    }

    public void a(Context context, String appKey, String appSecret, c_2 callback) {
    }

    public void a(List<String> aliases) {
    }
}
