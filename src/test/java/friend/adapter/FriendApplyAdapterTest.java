/*
 * Builds a FriendApplyAdapter over one friend request and one group request. It asks for the
 * friend row, then passes that view back as the convert view for the group row. Clicking the
 * reused row's accept area must send dealGroupApply carrying 3201, which the recording link
 * captures. tearDown uninstalls the link.
 */
package friend.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.jiubanapp.android.R;

import friend.NewFriendUI;
import friend.model.FriendApply;

import group.model.GroupRole;

import java.util.Arrays;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The new-friends list reuses a friend request's row for a group request: the row's accept area
 * answers the group request it now shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendApplyAdapterTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void aReusedRowAcceptsTheGroupRequestItShows() throws Exception {
        TestDevice.prepare(NewFriendUI.class);
        TestDevice.signIn(1001);
        RecordingServerLink link = RecordingServerLink.install();
        // A bare Activity is enough as the adapter's context; the new-friends page itself is never
        // started.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        FriendApply friendApply = new FriendApply(3101);
        friendApply.setTitle("Cid");
        friendApply.setMessageType(2);
        GroupRole groupApply = new GroupRole();
        groupApply.setRank(3201);
        groupApply.setTitle("Eve");
        FriendApplyAdapter adapter = new FriendApplyAdapter(page, Arrays.asList(friendApply, groupApply));
        ListView list = new ListView(page);

        View row = adapter.getView(0, null, list);
        // Reuses the row built for Cid, as a ListView does on scrolling. Any click target still
        // bound to the friend request would show up here.
        row = adapter.getView(1, row, list);
        row.findViewById(R.id.btn_action_layout).performClick();

        // await blocks until the named request is sent and returns its text, which must carry the
        // 3201 set through setRank on the group request.
        assertTrue(link.await("dealGroupApply").contains("3201"));
    }
}
