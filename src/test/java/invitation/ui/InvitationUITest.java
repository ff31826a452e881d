/*
 * Tests the invitation screen once InvitationResponse.onGetInviteList has fed it a list with one
 * user, 31. In the first test the grid turns visible with that user as its first RewardItem, and
 * the apprentice title shows. In the second, a long press on the first cell's cover view starts no
 * activity. Each test signs in, builds the screen and idles the main looper, then feeds the list
 * and idles again so the answer reaches the views.
 */
package invitation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import api.cpp.response.InvitationResponse;

import cn.jiubanapp.android.R;

import invitation.model.RewardItem;

import java.util.concurrent.TimeUnit;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The open invitation screen shows the invited friends that the server lists, and a long press on
 * a friend's mission cover opens its delete menu alone.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationUITest {
    @Test
    public void theOpenScreenShowsTheInvitedFriendsTheServerLists() {
        TestDevice.prepare(InvitationUI.class);
        TestDevice.signIn(1001);
        InvitationUI ui = Robolectric.buildActivity(InvitationUI.class).setup().get();
        // Lets the screen's start-up work run before the answer is fed.
        shadowOf(Looper.getMainLooper()).idle();

        // The answer's list holds one invited friend, user 31; the other fields are zero coins, a
        // maximum of 10 and peer 1000.
        InvitationResponse.onGetInviteList(0, "{\"_list\":[{\"user_id\":31}],\"_fetchedCoin\":0,"
                + "\"_unFetchedCoin\":0,\"_maxCnt\":10,\"_peerID\":1000}");
        // Runs the work the answer posted, so the grid and title are updated before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = ui.findViewById(R.id.invitation_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The first grid item must be the RewardItem built for user 31.
        assertEquals(31, ((RewardItem) grid.getAdapter().getItem(0)).getInfo().getUserId());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.my_apprentice_title).getVisibility());
    }

    @Test
    public void aLongPressOnTheMissionCoverOpensNoMissionPage() {
        TestDevice.prepare(InvitationUI.class);
        TestDevice.signIn(1001);
        InvitationUI ui = Robolectric.buildActivity(InvitationUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        InvitationResponse.onGetInviteList(0, "{\"_list\":[{\"user_id\":31}],\"_fetchedCoin\":0,"
                + "\"_unFetchedCoin\":0,\"_maxCnt\":10,\"_peerID\":1000}");
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the cover view of the first grid cell, which exists only because the fed list made
        // the grid show one friend.
        View cover = ((GridView) ui.findViewById(R.id.invitation_grid)).getChildAt(0).findViewById(R.id.cover_view);
        // getNextStartedActivity removes each start it returns, so this loop empties the recorded
        // starts and the final check sees only starts caused by the press.
        while (shadowOf(ui).getNextStartedActivity() != null) {
            // Drops the starts made before the press.
        }
        // Down and up share one down time so they form a single gesture; point (1, 1) lies inside
        // the cover.
        long down = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moves the main looper's clock 100 ms past the long-press timeout while the finger is
        // down, so the view's pending long-press check fires.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The up event ends the gesture after the long press has fired.
        cover.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Neither the long press nor the release that follows may start an activity.
        assertNull(shadowOf(ui).getNextStartedActivity());
    }
}
