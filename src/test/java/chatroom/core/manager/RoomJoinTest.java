/*
 * Builds a join through ChatRoomHelper and checks the request recorded on the link. It then feeds
 * the join answer and checks the room state in ChatRoomManager and the music room's seats. A
 * main-looper Handler registered with MessageProxy for 40120003 keeps a copy of each message it
 * receives and is unregistered at the end.
 */
package chatroom.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import api.cpp.response.ChatRoomResponse;

import chatroom.RoomTestWorker;
import chatroom.core.RoomFrameworkUI;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.UserHonorCache;

import java.util.ArrayList;
import java.util.List;

import login.RecordingServerLink;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Joining a room: the join request that ChatRoomHelper.joinRoom builds reaches the server link, and
 * the server's join answer puts the app in the room and sends the result (40120003) that
 * RoomJoinManager waits for to open the room screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomJoinTest {
    @After
    public void tearDown() {
        RoomTestWorker.finish();
    }

    @Test
    public void theJoinReachesTheServerAndItsAnswerPutsTheAppInTheRoom() throws Exception {
        RoomTestWorker.prepare(RoomFrameworkUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        // Caches the user's wealth as 500 so that the join request carries it in _wealth.
        UserHonor honor = new UserHonor();
        honor.setUserId(RoomTestWorker.USER_ID);
        honor.setWealth(500);
        UserHonorCache.updateHonorCache(honor);
        List<Message> joinResults = new ArrayList<>();
        // Message.obtain(msg) keeps a copy, because the dispatched message is recycled once the
        // handler returns.
        Handler joinHandler = new Handler(Looper.getMainLooper(), msg -> joinResults.add(Message.obtain(msg)));
        MessageProxy.register(40120003, joinHandler);

        RoomInfo2 room = new RoomInfo2();
        room.setRoomId(8201);
        room.setOwnerId(8201);
        room.setOpen(true);
        // Join type 3 into open room 8201 owned by 8201; it must show up as a joinChatRoom call.
        ChatRoomHelper.joinRoom(new JoinRoom(room, 3), "", false);
        JSONObject sent = new JSONObject(link.await("joinChatRoom"));
        assertEquals(8201, sent.getLong("_roomId"));
        assertEquals(3, sent.getInt("_joinType"));
        assertEquals(500, sent.getLong("_wealth"));

        // The server lets the user in: the owner holds seat 1, the user holds none.
        ChatRoomResponse.onSelfJoinChatRoom(0, "{\"_roomId\":8201,\"_forbidTimeout\":0,"
                + "\"_chatRoomName\":\"Evening songs\",\"_ownerUserId\":8201,\"_memberNum\":3,"
                + "\"_roomType\":0,\"_seatsNum\":8,\"_przcnt\":12,\"_mapSeatMemberInfo\":["
                + "{\"_userId\":8201,\"_userName\":\"Owner\",\"_joinDT\":0,\"_status\":1,"
                + "\"_userSeat\":1,\"_forbidSpeak\":0}]}");
        // Idled so that the main-looper work the answer posted, including the 40120003 message,
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChatRoomManager.isInRoom());
        assertEquals(8201, ChatRoomManager.getRoomInfo().getRoomId());
        assertEquals("Evening songs", ChatRoomManager.getRoomInfo().getName());
        // Seat 1 holds the owner, from the _userSeat of the only seated member in the answer.
        assertEquals(8201, ChatRoomManagers.getMusicRoomManager().getSeatAt(1).getUserId());
        assertEquals(1, joinResults.size());
        // Exactly one result arrives, with arg1 0 and arg2 the joined room 8201.
        assertEquals(0, joinResults.get(0).arg1);
        assertEquals(8201, joinResults.get(0).arg2);
        MessageProxy.unregister(40120003, joinHandler);
    }
}
