// Stand-in for the Weibo SDK (com.sina.weibo.sdk): sign-in and share are not rebuilt; no account, nothing is sent.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
