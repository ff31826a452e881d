/*
 * Signs in a test master, swaps in RecordingServerLink to capture outgoing requests, and opens
 * RelationFriendEditUI for friend 2007 with relation type 1. Typing a name and pressing the header
 * button must send an updFriend request that carries it. The server's reply is then fed through
 * FriendResponse.onUpdFriend, and the test waits until the friend's chat holds a text message with
 * the formatted relation string. The chat list is created before the page so the sent message
 * lands in it, and the reply is given only after the request has been seen.
 */
package common.ui;

import android.content.Intent;
import android.widget.EditText;

import api.cpp.response.FriendResponse;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Friend;

import java.util.List;

import login.RecordingServerLink;
import login.TestDevice;

import message.data.Message2;
import message.data.TextData;
import message.manager.ChatMessageListManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user names a relation with a friend: once the server has stored it, the friend is told the
 * relation by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationFriendEditUITest {
    private static final int MASTER = 1001;
    private static final int FRIEND = 2007;

    @After
    public void tearDown() {
        // Undoes install after every test, including a failed one, so a later test does not find
        // this recording link.
        RecordingServerLink.uninstall();
    }

    @Test
    public void theFriendHearsTheRelationName() throws Exception {
        TestDevice.prepare(RelationFriendEditUI.class);
        TestDevice.signIn(MASTER);
        RecordingServerLink link = RecordingServerLink.install();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelationFriendEditUI.class)
                .putExtra("friend", new Friend(FRIEND)).putExtra("relation_type", 1);
        // The chat with the friend is open, so the message the app sends shows in it.
        ChatMessageListManager.create(FRIEND);
        RelationFriendEditUI ui = Robolectric.buildActivity(RelationFriendEditUI.class, intent).setup().get();
        ((EditText) ui.findViewById(R.id.relation_editText)).setText("Bro");
        ui.onHeaderRightButtonClick(null);
        // Blocks until an updFriend request carrying "Bro" has been recorded.
        link.await("updFriend", "Bro");

        // Result 0, with the friend's id and a _friendInfo that is a JSON string nested inside the
        // JSON; its rr field repeats the typed name.
        FriendResponse.onUpdFriend(0, "{\"_friendID\":" + FRIEND
                + ",\"_friendInfo\":\"{\\\"fgid\\\":0,\\\"fn\\\":\\\"Dee\\\",\\\"rt\\\":1,\\\"rr\\\":\\\"Bro\\\"}\"}");
        // The expected message is the app's string resource with the typed name filled in.
        String told = ui.getString(R.string.profile_relation_apply_over_message, "Bro");
        TestDevice.waitFor(() -> says(ChatMessageListManager.getMessages(FRIEND), told));
    }

    /**
     * True when any message has TextData whose text equals the given text; messages without
     * TextData are skipped.
     */
    private static boolean says(List<Message2> messages, String text) {
        for (Message2 message : messages) {
            TextData data = message.getDataOf(TextData.class);
            if (data != null && text.equals(data.getText())) {
                return true;
            }
        }
        return false;
    }
}
