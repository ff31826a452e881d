package chatroom.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Joining a room: the join request that ChatRoomHelper.joinRoom builds reaches the server link, and
 * the server's join answer reaches the result (40120003) that RoomJoinManager waits for. (An
 * accepted join sets up the room's video, whose native library has no stand-in yet.)
 */
@RunWith(RobolectricTestRunner.class)
public class RoomJoinTest {
    @After
    public void tearDown() {
        RoomTestWorker.ServerLink.uninstall();
    }

    @Test
    public void theJoinReachesTheServerAndItsAnswerReachesTheJoiningPage() throws Exception {
        RoomTestWorker.prepare(RoomFrameworkUI.class);
        RoomTestWorker.ServerLink link = RoomTestWorker.ServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        UserHonor honor = new UserHonor();
        honor.setUserId(RoomTestWorker.USER_ID);
        honor.setWealth(500);
        UserHonorCache.updateHonorCache(honor);
        List<Message> joinResults = new ArrayList<>();
        Handler joinHandler = new Handler(Looper.getMainLooper(), msg -> joinResults.add(Message.obtain(msg)));
        MessageProxy.register(40120003, joinHandler);

        RoomInfo2 room = new RoomInfo2();
        room.setRoomId(8201);
        room.setOwnerId(8201);
        room.setOpen(true);
        ChatRoomHelper.joinRoom(new JoinRoom(room, 3), "", false);
        JSONObject sent = new JSONObject(link.await("joinChatRoom"));
        assertEquals(8201, sent.getLong("_roomId"));
        assertEquals(3, sent.getInt("_joinType"));
        assertEquals(500, sent.getLong("_wealth"));

        // The server refuses the join (result 5); the app stays out of the room and tells the page.
        ChatRoomResponse.onSelfJoinChatRoom(5, "{\"_roomId\":8201,\"_forbidTimeout\":0,\"_roomType\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ChatRoomManager.isInRoom());
        assertEquals(1, joinResults.size());
        assertEquals(5, joinResults.get(0).arg1);
        assertEquals(8201, joinResults.get(0).arg2);
        MessageProxy.unregister(40120003, joinHandler);
    }
}
