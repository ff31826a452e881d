/*
 * Checks that a chat input box whose user is on the signed-in user's friend list enables its call
 * button. The friend list reaches the app as a server answer through
 * FriendResponse.onGetFriendList, and the main looper is idled before the box is built and given
 * its user.
 */
package common.widget.inputbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import api.cpp.response.FriendResponse;

import cn.jiubanapp.android.R;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat input box's call button follows whether the chat's user can be called. */
@RunWith(RobolectricTestRunner.class)
public class ChatInputBoxTest {
    @Test
    public void theCallButtonIsEnabledForAFriendThatCanBeCalled() {
        TestDevice.prepare(Activity.class);
        TestDevice.signIn(1001);
        FriendResponse.onGetFriendList(0, "[{\"_friendID\":3003,\"_friendGrpID\":0,"
                + "\"_friendName\":\"Ann\",\"_addDT\":1700000000}]");
        // Runs the work left on the main looper by the friend-list answer, so friend 3003 is known
        // before setUserId looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatInputBox box = new ChatInputBox(activity);

        // 3003 is the friend id in the list fed above.
        box.setUserId(3003);

        assertTrue(box.findViewById(R.id.chat_input_call_phone).isEnabled());
    }
}
