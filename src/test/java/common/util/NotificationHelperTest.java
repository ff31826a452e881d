/*
 * Feeds a message push through MessageResponse.onRecvMsg while no activity is current. It then
 * checks that a notification with id 13 was posted to the system NotificationManager.
 */
package common.util;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import api.cpp.response.MessageResponse;

import cn.velmeria.common.torvedor.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system notifications that server pushes raise while no screen of the app is open.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    @Test
    public void aMomentPushWithNoScreenOpenShowsItsNotification() {
        // The last page finished (BaseActivity.onPause clears the current activity).
        AppUtils.setCurrentActivity(null);
        // The push has _exInfo as a JSON string nested in the JSON, carrying tid t1.
        MessageResponse.onRecvMsg(0, "{\"_smsType\":12,\"_senderID\":20001,\"_smsContent\":\"commented on your moment\","
                + "\"_exInfo\":\"{\\\"tid\\\":\\\"t1\\\"}\"}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps posted notifications by id, so null here would mean none was raised
        // under 13.
        assertNotNull(shadowOf(manager).getNotification(13));
    }
}
