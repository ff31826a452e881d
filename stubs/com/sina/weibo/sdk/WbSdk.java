// Stand-in for the Weibo SDK (com.sina.weibo.sdk): sign-in and share are not rebuilt; no account, nothing is sent.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
