// Stand-in for QQ sign-in: the QQ open SDK's login is not rebuilt (sign-in service), so every
// attempt reports a failure, as when no QQ client is installed.
package login.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class QqLogin {

    public QqLogin(Activity activity) {
    }

    public void login(LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onFailure);
    }

    /**
     * No QQ client answers, so there is no result to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
