/*
 * Opens the friend picker as user 1001 and feeds a one-friend list straight into
 * FriendResponse.onGetFriendList. It checks that the friend is recorded in FriendManager2 and
 * shown exactly once among the picker's rows. The adapter may hold items of other types, so only
 * rows of FRIEND_TYPE are counted.
 */
package friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import api.cpp.response.FriendResponse;

import cn.jiubanapp.android.R;

import friend.adapter.FriendSelectorAdapter;
import friend.manager.FriendManager2;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friend list the server sends is kept and shown in the friend picker. */
@RunWith(RobolectricTestRunner.class)
public class FriendSelectorUITest {
    @Test
    public void theServerFriendListFillsThePicker() {
        TestDevice.prepare(FriendSelectorUI.class);
        TestDevice.signIn(1001);
        FriendSelectorUI ui = Robolectric.buildActivity(FriendSelectorUI.class).setup().get();

        // Result 0, with a one-element array for friend 3003 in friend group 0.
        FriendResponse.onGetFriendList(0, "[{\"_friendID\":3003,\"_friendGrpID\":0,"
                + "\"_friendName\":\"Ann\",\"_addDT\":1700000000}]");
        // Runs pending main-looper work so the picker's refresh has happened before the manager
        // and list are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FriendManager2.isNormalFriend(3003));
        ListAdapter adapter = ((ListView) ui.findViewById(R.id.list_friend)).getAdapter();
        int shown = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            FriendSelectorAdapter.FriendListItem item = (FriendSelectorAdapter.FriendListItem) adapter.getItem(i);
            if (item.itemType == FriendSelectorAdapter.FriendListItem.FRIEND_TYPE) {
                assertEquals(3003, item.friend.getUserId());
                shown++;
            }
        }
        // Exactly one friend row, so 3003 is neither missing nor listed twice.
        assertEquals(1, shown);
    }
}
