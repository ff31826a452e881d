// Stand-in for WeChat sign-in: the WeChat open SDK's login is not rebuilt (sign-in service), so
// every attempt reports a failure, as when no WeChat client is installed.
package login.auth;

import android.os.Handler;
import android.os.Looper;

public class WechatLogin {

    private static final WechatLogin INSTANCE = new WechatLogin();

    public static WechatLogin getInstance() {
        return INSTANCE;
    }

    public void login(LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onFailure);
    }
}
