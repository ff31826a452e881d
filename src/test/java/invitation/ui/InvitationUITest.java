/*
 * Opens InvitationUI under Robolectric for signed-in user 1001, then feeds it a list answer
 * directly through InvitationResponse. It checks that the grid and the apprentice title become
 * visible, with user 31 as the grid adapter's first item.
 */
package invitation.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import api.cpp.response.InvitationResponse;

import cn.jiubanapp.android.R;

import invitation.model.RewardItem;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The open invitation screen shows the invited friends that the server lists. */
@RunWith(RobolectricTestRunner.class)
public class InvitationUITest {
    @Test
    public void theOpenScreenShowsTheInvitedFriendsTheServerLists() {
        TestDevice.prepare(InvitationUI.class);
        TestDevice.signIn(1001);
        InvitationUI ui = Robolectric.buildActivity(InvitationUI.class).setup().get();
        // Idling the main looper lets the screen's start-up posts run before the answer arrives,
        // so the answer does not race the screen's own loading.
        shadowOf(Looper.getMainLooper()).idle();

        InvitationResponse.onGetInviteList(0, "{\"_list\":[{\"user_id\":31}],\"_fetchedCoin\":0,"
                + "\"_unFetchedCoin\":0,\"_maxCnt\":10,\"_peerID\":1000}");
        // The answer reaches the views through posted work, so the looper is idled again before
        // the grid is read.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = ui.findViewById(R.id.invitation_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The adapter item is a RewardItem whose info carries the user_id from the list answer.
        assertEquals(31, ((RewardItem) grid.getAdapter().getItem(0)).getInfo().getUserId());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.my_apprentice_title).getVisibility());
    }
}
