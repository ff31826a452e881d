package chatroom.daodao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.cpp.response.ChatRoomResponse;

import chatroom.RoomTestWorker;
import chatroom.core.RoomFrameworkUI;
import chatroom.daodao.callback.DaodaoMessageManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;

import message.data.AltData;
import message.data.BadgeData;
import message.data.TextData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The room's chat (daodao): a text the user sends, built as DaoDaoUI.onTextSend builds it, goes
 * into the chat list's queue and reaches the server link, the server's answer marks it sent, and a
 * member's message from the server joins the queue the chat list reads.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
    @After
    public void tearDown() {
        RoomTestWorker.ServerLink.uninstall();
    }

    @Test
    public void aSentTextReachesTheServerAndAMembersTextReachesTheChatList() throws Exception {
        RoomTestWorker.prepare(RoomFrameworkUI.class);
        RoomTestWorker.ServerLink link = RoomTestWorker.ServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        // As ChatRoomManager.initRoomData does on joining room 8301.
        DaodaoMessageManager.enterRoom(8301);

        BadgeData mine = new BadgeData();
        mine.setMsgType(0);
        mine.addData(new TextData("good evening"));
        mine.addData(new AltData());
        DaodaoMessageManager.sendMessage(mine);
        JSONObject sent = new JSONObject(link.await("sendDaoDaoSMS"));
        JSONObject content = new JSONObject(sent.getString("_smsContent"));
        assertEquals(0, content.getInt("mt"));
        assertEquals("good evening", content.getString("c"));
        assertEquals(mine.getSeqId(), sent.getInt("_seqID"));
        assertEquals(1, mine.getState());

        ChatRoomResponse.onSelfSendDaoDaoSMS(0, "{\"_seqID\":" + mine.getSeqId() + ",\"_sendDate\":1700000000}");
        assertEquals(2, mine.getState());

        ChatRoomResponse.onMemberDaoDaoSMS(0, "{\"_userID\":8302,\"_userName\":\"Lin\",\"_sendDate\":1700000005,"
                + "\"_roomID\":8301,\"_smsContent\":\"{\\\"mt\\\":0,\\\"c\\\":\\\"hi there\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> chat = new ArrayList<>();
        for (BadgeData line : DaodaoMessageManager.getCurrentQueue()) {
            chat.add(line.getUserId() + " " + line.getDataOf(TextData.class).getText());
        }
        assertEquals(List.of(RoomTestWorker.USER_ID + " good evening", "8302 hi there"), chat);
    }
}
