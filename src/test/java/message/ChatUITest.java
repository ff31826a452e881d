/*
 * Feeds an incoming text message from PEER through MessageResponse.onRecvMsg before any chat
 * screen exists, then opens ChatUI with the peer's userId extra. It checks that the peer's message
 * list manager exists and polls the list view's adapter until a TextData with the sent text
 * appears. It also reads the queryUserAccountState request from the recording link.
 */
package message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import api.cpp.response.MessageResponse;

import cn.jiubanapp.android.R;


import login.RecordingServerLink;
import login.TestDevice;

import message.data.Message2;
import message.data.TextData;
import message.manager.ChatMessageListManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat screen opens for a peer: it shows the messages the peer sent while it was closed and
 * asks the server about the peer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatUITest {
    /**
     * MASTER is the signed-in user; PEER is both the message's sender id and the chat's userId
     * extra, so the message belongs to this chat.
     */
    private static final int MASTER = 1001;
    private static final int PEER = 2003;

    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void theChatScreenShowsThePeersMessages() throws Exception {
        TestDevice.prepare(ChatUI.class);
        TestDevice.signIn(MASTER);
        RecordingServerLink link = RecordingServerLink.install();

        // The message arrives while no chat screen is open, so the screen has to show it from what
        // the app kept, not from a live delivery.
        MessageResponse.onRecvMsg(0, "{\"_smsID\":9401,\"_leaveDT\":1700000000,\"_senderID\":" + PEER
                + ",\"_senderName\":\"Dee\",\"_exInfo\":\"{}\",\"_smsType\":101,\"_mediaType\":0,"
                + "\"_smsContent\":\"sent while away\"}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUI.class).putExtra("userId", PEER);
        ChatUI ui = Robolectric.buildActivity(ChatUI.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChatMessageListManager.exists(PEER));
        // The ListView sits inside the list_message layout under its own id, so it is found in two
        // steps.
        ListView list = ui.findViewById(R.id.list_message).findViewById(R.id.ptr_with_list_view_list);
        TestDevice.waitFor(() -> shows(list, "sent while away"));
        // The request's _beQueryID must be the peer's id; await waits for it, since it may be sent
        // from a worker thread.
        assertEquals(PEER, new JSONObject(link.await("queryUserAccountState")).getInt("_beQueryID"));
    }

    /**
     * Walks the adapter's items, skips any that are not Message2 or hold no TextData, and matches
     * the text exactly.
     */
    private static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            TextData data = item instanceof Message2 ? ((Message2) item).getDataOf(TextData.class) : null;
            if (data != null && text.equals(data.getText())) {
                return true;
            }
        }
        return false;
    }
}
