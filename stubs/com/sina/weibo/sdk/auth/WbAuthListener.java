// Stand-in for the Weibo SDK (com.sina.weibo.sdk): sign-in and share are not rebuilt; no account, nothing is sent.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
