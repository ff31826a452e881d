// Stand-in for HUAWEI ID sign-in: the HMS account service is not rebuilt (sign-in service), so
// every attempt reports a failure, as on a device without HMS.
package login.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HuaweiLogin {

    public HuaweiLogin(Activity activity) {
    }

    public void signIn(LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onFailure);
    }
}
