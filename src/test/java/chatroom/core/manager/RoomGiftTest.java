/*
 * Sets up room 8301 the way joining and opening the room screen would, with messages disabled. It
 * then feeds a gift notice to ChatRoomResponse and reads the gift at the front of RoomUIManager's
 * gift queue.
 */
package chatroom.core.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.cpp.response.ChatRoomResponse;

import chatroom.RoomTestWorker;
import chatroom.core.RoomFrameworkUI;
import chatroom.daodao.callback.DaodaoMessageManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import message.data.GiftNotifyData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A gift given in the room, as the server tells of it, waits in the room's gift queue that the
 * room screen's gift animation takes it from.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftTest {
    @After
    public void tearDown() {
        RoomTestWorker.finish();
    }

    @Test
    public void aGiftGivenInTheRoomWaitsForItsAnimation() {
        RoomTestWorker.prepare(RoomFrameworkUI.class);
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        // As ChatRoomManager.initRoomData does on joining room 8301.
        RoomUIManager.initialize();
        DaodaoMessageManager.enterRoom(8301);
        // As RoomLauncher.openRoomUi does when it opens the room screen.
        RoomUIManager.setMessagesEnabled(false);

        // 8302 gives product 12 to the user, and the queued gift must keep all three ids.
        ChatRoomResponse.onMemberReceiveGift(0, "{\"_giftGiverID\":8302,\"_giftGiverName\":\"Lin\","
                + "\"_giftReceiverID\":" + RoomTestWorker.USER_ID + ",\"_giftReceiverName\":\"Me\","
                + "\"_productID\":12,\"_coin\":10,\"_giveModule\":0}");
        // Lets the main looper run the work the notice posted before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        GiftNotifyData gift = RoomUIManager.peekGift();
        assertEquals(8302, gift.getGiverId());
        assertEquals(RoomTestWorker.USER_ID, gift.getReceiverId());
        assertEquals(12, gift.getProductId());
    }
}
