// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): push is not rebuilt; nothing registers
// and there is no push id.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
    }

    public static String getPushId(Context context) {
        return null;
    }
}
