/*
 * Lets an activity handle a message only when both are non-null, ActivityHelper reports the
 * activity running, and the message carries a non-null obj.
 */
package couple.relation;

import android.app.Activity;
import android.os.Message;

import cn.velmeria.lmkit.ui.ActivityHelper;

public class MessageGuard {
    public static boolean canHandleMessage(Activity activity, Message message) {
        if (activity != null && message != null) {
            if (!ActivityHelper.isActivityRunning(activity)) {
                return false;
            }
            return message.obj != null;
        }
        return false;
    }
}
