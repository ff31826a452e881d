/*
 * Builds a RoomInviteRenlaliaAdapter over one search hit, takes its first row view, clicks the
 * row's invite button and expects the recorded inviteFriendJoinRoom request to carry that user's
 * id. The adapter is given invite parameters and a search keyword before the row is made.
 */
package chatroom.invite.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import chatroom.RoomTestWorker;
import chatroom.invite.InviteUserSearchUI;
import chatroom.invite.selection.InviteSelection;

import cn.jiubanapp.android.R;

import java.util.Arrays;

import login.RecordingServerLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renlalia.model.Renlalia;

/**
 * The invite screen's keyword search result row: its invite button invites the user the row shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomInviteRenlaliaAdapterTest {
    @After
    public void tearDown() {
        RoomTestWorker.finish();
    }

    @Test
    public void theInviteButtonInvitesTheUserOfTheRow() throws Exception {
        RoomTestWorker.prepare(InviteUserSearchUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        // InviteSelection is reset through a static call, so a selection left by another test
        // cannot change what this click does.
        InviteSelection.reset();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Renlalia found = new Renlalia();
        found.setUserId(3301);
        found.setUserName("Mei");
        RoomInviteRenlaliaAdapter adapter = new RoomInviteRenlaliaAdapter(page, Arrays.asList(found));
        // Parameters and keyword are set before getView, so the row is built with them in place.
        adapter.setInviteParams(8201, 0, 0);
        adapter.setKeyword("Mei");

        // A null convertView makes the adapter inflate a new row; the ListView serves only as the
        // parent.
        View row = adapter.getView(0, null, new ListView(page));
        row.findViewById(R.id.invite_btn).performClick();

        // await returns the recorded request for that method; the check is only that the row's
        // user id 3301 appears in it.
        assertTrue(link.await("inviteFriendJoinRoom").contains("3301"));
    }
}
