/*
 * Checks the public hall on both sides of the server link. The first test enters hall 3 and feeds
 * two relayed messages into ZalviRaResponse, one for hall 3 and one for hall 4. It then reads
 * ZalviRaManager's message list. The second test sends a long-text message through PublicRoom and
 * reads the JSON captured by a recording link.
 */
package zalvira.hall;

import static org.junit.Assert.assertEquals;

import api.cpp.request.PublicRoom;

import android.os.Looper;

import api.cpp.response.ZalviRaResponse;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import login.RecordingServerLink;

import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TextData;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The public hall: messages the server passes on are listed for the hall the user is in only. */
@RunWith(RobolectricTestRunner.class)
public class ZalviRaHallTest {
    /**
     * Builds a relayed message for the given hall and sms id from sender 21, named amy. text is
     * placed between quotes as is, so it must hold no quote or backslash for the result to stay
     * valid JSON.
     */
    private static String message(int hall, int smsId, String text) {
        return "{\"_roomID\":" + hall + ",\"_senderID\":21,\"_senderName\":\"amy\",\"_sendDT\":1700000000,"
                + "\"_smsID\":" + smsId + ",\"_msgType\":0,\"_mediaType\":0,\"_msgContent\":\"" + text + "\",\"_exInfo\":\"\"}";
    }

    @Test
    public void aReceivedMessageIsListedOnlyInTheHallItWasSentTo() {
        // The dispatcher is set up on the main looper's thread before the hall is entered and any
        // message is received.
        Dispatcher.init(Looper.getMainLooper().getThread());
        ZalviRaManager.enterRoom(3);

        ZalviRaResponse.onRecvPublicRoomMsg(0, message(3, 1, "hello"));
        ZalviRaResponse.onRecvPublicRoomMsg(0, message(4, 2, "elsewhere"));

        // Only the hall 3 message is listed: a single entry from amy with the text hello.
        assertEquals(1, ZalviRaManager.getMessageList().size());
        assertEquals("amy", ZalviRaManager.getMessageList().get(0).getUserName());
        assertEquals("hello", ZalviRaManager.getMessageList().get(0).getDataOf(TextData.class).getText());
    }

    @Test
    public void anUploadedLongTextIsSentWithItsFilesWebPath() throws Exception {
        RecordingServerLink link = RecordingServerLink.install();
        try {
            LongTextAttachmentData longText = new LongTextAttachmentData();
            longText.setText("the first lines");
            longText.setFileName("long.txt");
            longText.setWebPath("http://files.example/long.txt");
            Message2 message = new Message2();
            message.setMsgType(0);
            message.setMediaType(3);
            message.addData(longText);

            PublicRoom.sendMessage(3, message);

            // The sent "_msgContent" and "_exInfo" are each JSON strings of their own. The first
            // keeps the attachment's text under "c", and the second keeps its web path under "p".
            JSONObject sent = new JSONObject(link.await("sendPublicRoomMsg"));
            assertEquals("the first lines", new JSONObject(sent.getString("_msgContent")).getString("c"));
            assertEquals("http://files.example/long.txt", new JSONObject(sent.getString("_exInfo")).getString("p"));
        } finally {
            // Uninstalling in finally keeps the recording link from reaching later tests even when
            // an assert fails.
            RecordingServerLink.uninstall();
        }
    }
}
