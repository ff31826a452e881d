/*
 * Feeds a one-friend list into FriendResponse before GroupInviteFriendUI is built, then checks
 * that the invite button layout is visible. The main looper is idled after the callback and again
 * after setup, so the work posted by both has run before the check.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import api.cpp.response.FriendResponse;

import cn.jiubanapp.android.R;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Inviting friends to a group: every listed friend can be picked and invited. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteFriendUITest {
    @Test
    public void aUserWhoseOnlyFriendIsAXingFriendCanInviteThem() {
        TestDevice.prepare(GroupInviteFriendUI.class);
        TestDevice.signIn(1001);
        // The list holds exactly one friend entry, so the button's visibility depends on that
        // entry alone.
        FriendResponse.onGetFriendList(0, "[{\"_friendID\":3003,\"_friendGrpID\":1,"
                + "\"_friendName\":\"Ann\",\"_addDT\":1700000000}]");
        shadowOf(Looper.getMainLooper()).idle();

        GroupInviteFriendUI ui = Robolectric.buildActivity(GroupInviteFriendUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, ui.findViewById(R.id.layout_button).getVisibility());
    }
}
