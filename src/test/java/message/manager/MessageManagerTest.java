/*
 * Drives private messaging for signed-in user 1001. A text sent to peer 2002 goes out over the
 * recording server link. Server answers are fed through MessageResponse and the main looper is
 * idled, so their effects reach the chat list, the session list and the message's state. Other
 * tests feed received and cached texts from senders without an open chat to check unread counts
 * and the session item, and send a text and a voice to check that a transcription changes only the
 * voice. tearDown uninstalls the link and sets the user offline so each test starts without them.
 */
package message.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import api.cpp.response.MessageResponse;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.UserHonorCache;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

import login.RecordingServerLink;
import login.TestDevice;

import message.data.Message2;
import message.data.TextData;
import message.data.VoiceExtraData;
import message.list.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Private messages as a signed-in user has them: a sent text shows in the open chat and the
 * session list, goes to the server and is confirmed by its answer, and a received text lands in
 * the chat and the session list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
    /**
     * The signed-in user in every test, and the peer whose chat is open in the send tests.
     */
    private static final int MASTER = 1001;
    private static final int PEER = 2002;

    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
        MasterManager.setUserOnline(false);
    }

    @Test
    public void aTextIsSentAndConfirmedAndAnAnswerLandsInTheChat() throws Exception {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(MASTER);
        // The send tests mark the user online and cache an honor for them before any send.
        MasterManager.setUserOnline(true);
        UserHonor honor = new UserHonor();
        honor.setUserId(MASTER);
        UserHonorCache.updateHonorCache(honor);
        // The recording link keeps outgoing requests, which await later returns by request name.
        RecordingServerLink link = RecordingServerLink.install();

        // The chat screen holds its peer's message list while it shows.
        ChatMessageListManager.create(PEER);

        Message2 sent = new Message2();
        sent.addData(new TextData("hello"));
        MessageManager.sendMessage(PEER, sent);
        // State 1 is read right after sendMessage returns, before any answer; the answer below
        // moves it to 2.
        assertEquals(1, sent.getState());
        assertTrue(ChatMessageListManager.getMessages(PEER).contains(sent));
        // The session item must hold this very object, not an equal copy.
        assertSame(sent, SessionManager.getMessageItem(PEER).getMessage());
        // await returns the recorded sendMsg request body; its receiver, seq id and content must
        // match the sent message.
        JSONObject request = new JSONObject(link.await("sendMsg"));
        assertEquals(PEER, request.getInt("_recverID"));
        assertEquals(sent.getSeqId(), request.getInt("_seqID"));
        assertEquals("hello", request.getString("_smsContent"));

        // The open chat redraws when the message 40070001 names its peer in arg1.
        List<Integer> redrawn = new ArrayList<>();
        // Records arg1 of each message the handler gets; it is registered before the answer is
        // fed, so a redraw sent while the answer is handled is caught.
        Handler chat = new Handler(Looper.getMainLooper(), m -> redrawn.add(m.arg1));
        MessageProxy.register(40070001, chat);
        // The answer finds the sent message by _seqID and gives it sms id 9001.
        MessageResponse.onSendMsg(0, "{\"_seqID\":" + sent.getSeqId() + ",\"_smsID\":9001,\"_leaveDT\":1700000000}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.getState());
        assertEquals(9001, sent.getSmsId());
        // Unregisters before asserting, so a failed assertion cannot leave the handler registered.
        MessageProxy.unregister(40070001, chat);
        assertTrue(redrawn.contains(PEER));

        // A text from the peer with sms type 101 and media type 0, fed as a server push with its
        // own sms id 9002.
        MessageResponse.onRecvMsg(0, "{\"_smsID\":9002,\"_leaveDT\":1700000010,\"_senderID\":" + PEER
                + ",\"_senderName\":\"Peer\",\"_exInfo\":\"{}\",\"_smsType\":101,\"_mediaType\":0,"
                + "\"_smsContent\":\"hi back\"}");
        shadowOf(Looper.getMainLooper()).idle();
        List<Message2> messages = ChatMessageListManager.getMessages(PEER);
        // The received text must be the last entry of the chat list and also the peer's session
        // item.
        Message2 received = messages.get(messages.size() - 1);
        assertEquals("hi back", received.getDataOf(TextData.class).getText());
        assertEquals(9002, received.getSmsId());
        assertSame(received, SessionManager.getMessageItem(PEER).getMessage());
    }

    @Test
    public void textsOfAChatNotOpenCountAsUnreadAlsoAfterTheListIsReloaded() {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(MASTER);
        // No chat list is created for this sender, so its texts count as unread.
        int stranger = 2004;
        // Feeds two texts, sms ids 9101 and 9102 with rising times, so "text 2" is the newer.
        for (int i = 1; i <= 2; i++) {
            MessageResponse.onRecvMsg(0, "{\"_smsID\":" + (9100 + i) + ",\"_leaveDT\":" + (1700000100 + i)
                    + ",\"_senderID\":" + stranger + ",\"_senderName\":\"Bob\",\"_exInfo\":\"{}\","
                    + "\"_smsType\":101,\"_mediaType\":0,\"_smsContent\":\"text " + i + "\"}");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, SessionManager.getMessageCount(stranger));

        // After the reload the count must still be 2 and the item must still hold the newer text.
        SessionManager.reloadAll();
        assertEquals(2, SessionManager.getMessageCount(stranger));
        assertEquals("text 2", SessionManager.getMessageItem(stranger).getMessage().getDataOf(TextData.class).getText());
    }

    @Test
    public void everyCachedTextLandsInTheSessionList() {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(MASTER);
        int sender = 2006;
        StringBuilder list = new StringBuilder();
        // Builds two JSON entries, ids 9201 and 9202, with a comma only before the second.
        for (int i = 1; i <= 2; i++) {
            list.append(i == 1 ? "" : ",").append("{\"_smsID\":").append(9200 + i).append(",\"_leaveDT\":")
                    .append(1700000200 + i).append(",\"_senderID\":").append(sender)
                    .append(",\"_senderName\":\"Cat\",\"_exInfo\":\"{}\",\"_smsType\":101,\"_mediaType\":0,")
                    .append("\"_smsContent\":\"cached ").append(i).append("\"}");
        }
        // _count agrees with the two entries; both must be counted and the later one must become
        // the session item.
        MessageResponse.onGetMsgCache(0, "{\"_count\":2,\"_list\":[" + list + "]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, SessionManager.getMessageCount(sender));
        assertEquals("cached 2", SessionManager.getMessageItem(sender).getMessage().getDataOf(TextData.class).getText());
    }

    @Test
    public void aVoiceTranscriptionGoesOnlyToItsOwnMessage() throws Exception {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(MASTER);
        MasterManager.setUserOnline(true);
        UserHonor honor = new UserHonor();
        honor.setUserId(MASTER);
        UserHonorCache.updateHonorCache(honor);
        RecordingServerLink link = RecordingServerLink.install();
        ChatMessageListManager.create(PEER);

        // The text is sent first and stays waiting; the voice carries an empty TextData for the
        // transcription to fill.
        Message2 text = new Message2();
        text.addData(new TextData("still waiting"));
        MessageManager.sendMessage(PEER, text);
        Message2 voice = new Message2();
        VoiceExtraData voiceData = new VoiceExtraData();
        voiceData.setLocalPath("/voice/1.amr");
        voiceData.setWebPath("v/1.amr");
        voice.addData(voiceData);
        voice.addData(new TextData(""));
        MessageManager.sendMessage(PEER, voice);
        // Waits for the voice's own sendMsg request, matched by its seq id, before the
        // transcription arrives.
        link.await("sendMsg", "\"_seqID\":" + voice.getSeqId());

        // The voice is named by its local and web paths; the text message to the same peer must
        // keep its own text.
        MessageManager.completeVoiceMessage("/voice/1.amr", "v/1.amr", "spoken words");
        assertEquals("still waiting", text.getDataOf(TextData.class).getText());
        assertEquals("spoken words", voice.getDataOf(TextData.class).getText());
    }
}
