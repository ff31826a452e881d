package chatroom.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.cpp.response.ChatRoomResponse;

import chatroom.RoomTestWorker;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;

import login.RecordingServerLink;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After the server lets the user into a room (as in RoomJoinTest), the room screen opens and shows
 * the room: its name in the title and the owner on the owner's seat.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomScreenTest {
    @After
    public void tearDown() {
        RoomTestWorker.finish();
    }

    @Test
    public void theRoomScreenShowsTheJoinedRoom() throws Exception {
        RoomTestWorker.prepare(RoomFrameworkUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        RoomInfo2 room = new RoomInfo2();
        room.setRoomId(8201);
        room.setOwnerId(8201);
        room.setOpen(true);
        ChatRoomHelper.joinRoom(new JoinRoom(room, 3), "", false);
        link.await("joinChatRoom");
        ChatRoomResponse.onSelfJoinChatRoom(0, "{\"_roomId\":8201,\"_forbidTimeout\":0,"
                + "\"_chatRoomName\":\"Evening songs\",\"_ownerUserId\":8201,\"_memberNum\":3,"
                + "\"_roomType\":0,\"_seatsNum\":8,\"_przcnt\":12,\"_mapSeatMemberInfo\":["
                + "{\"_userId\":8201,\"_userName\":\"Owner\",\"_joinDT\":0,\"_status\":1,"
                + "\"_userSeat\":1,\"_forbidSpeak\":0}]}");
        shadowOf(Looper.getMainLooper()).idle();

        // The worker is not started in tests, so BaseActivity also sends the screen on to SplashUI;
        // the room screen is built all the same.
        RoomFrameworkUI screen = Robolectric.buildActivity(RoomFrameworkUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Evening songs"));
        assertEquals("Owner", ((TextView) screen.findViewById(R.id.chat_room_owner_name)).getText().toString());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
