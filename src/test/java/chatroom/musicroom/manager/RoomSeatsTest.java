/*
 * Feeds the server's seat messages into ChatRoomResponse. It checks where SeatManager places the
 * member and which seat notices reach a handler registered for 40120009. A second case replays a
 * reconnect whose speaker list gave the member's seat to someone else, followed by that member's
 * exit. It checks that the exit leaves the seats the reconnect set.
 */
package chatroom.musicroom.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import api.cpp.response.ChatRoomResponse;

import chatroom.RoomTestWorker;
import chatroom.core.RoomFrameworkUI;
import chatroom.core.manager.ChatRoomManagers;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.List;

import login.RecordingServerLink;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The room's seats as the server tells of them: a member who sits down, moves and stands up is
 * shown on the right seat (SeatManager, which the seat views read), and the seat screen is told
 * each change (40120009: new seat, old seat, user).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSeatsTest {
    @Test
    public void aMemberSitsDownMovesAndStandsUp() {
        RoomTestWorker.prepare(RoomFrameworkUI.class);
        List<String> told = new ArrayList<>();
        // Records each notice as arg1, arg2 and obj, read as new seat, old seat and user.
        Handler seatScreen = new Handler(Looper.getMainLooper(), msg -> told.add(msg.arg1 + " " + msg.arg2 + " " + msg.obj));
        MessageProxy.register(40120009, seatScreen);
        SeatManager seats = ChatRoomManagers.getMusicRoomManager();

        // Seat 3 takes user 8303, along with the wealth value sent with him.
        ChatRoomResponse.onMemberSeatStateChanged(0, "{\"_userID\":8303,\"_userSeat\":3,\"_wealth\":40}");
        assertEquals(8303, seats.getSeatAt(3).getUserId());
        assertEquals(40, seats.getSeatAt(3).getMemberWealthInfo().getWealth());

        // A second message for the same user moves him: seat 3 empties and seat 5 holds him.
        ChatRoomResponse.onMemberSeatStateChanged(0, "{\"_userID\":8303,\"_userSeat\":5}");
        assertNull(seats.getSeatAt(3));
        assertEquals(8303, seats.getSeatAt(5).getUserId());

        // Seat 0 means standing up, so he can be found neither by seat nor by user id.
        ChatRoomResponse.onMemberSeatStateChanged(0, "{\"_userID\":8303,\"_userSeat\":0}");
        assertNull(seats.getSeatAt(5));
        assertNull(seats.getSeatByUid(8303));

        // Notices are posted to the main looper and arrive only once it runs, so the order is 3
        // from 0, then 5 from 3, then 0 from 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("3 0 8303", "5 3 8303", "0 5 8303"), told);
        // Unregisters the handler so that later tests do not add to this list.
        MessageProxy.unregister(40120009, seatScreen);
    }

    @Test
    public void aMemberWhoLeftWhileTheLinkWasDownTakesNoSeatWhenHeExits() throws Exception {
        RoomTestWorker.prepare(RoomFrameworkUI.class);
        // Installs the recording link that joinRoom is given below.
        RecordingServerLink link = RecordingServerLink.install();
        // Sets the current user to RoomTestWorker.USER_ID before the room is joined.
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        try {
            RoomTestWorker.joinRoom(link, 0);
            SeatManager seats = ChatRoomManagers.getMusicRoomManager();
            ChatRoomResponse.onMemberSeatStateChanged(0, "{\"_userID\":8303,\"_userSeat\":3}");

            // Back on line, the speaker list has 8305 on seat 3; 8303 is gone, and then exits.
            ChatRoomResponse.onNotifyReconnectChatroom(0, "{\"_roomName\":\"Evening songs\",\"_roomType\":0,"
                    + "\"_speakerList\":[{\"_userId\":8201,\"_userSeat\":1},{\"_userId\":8305,\"_userSeat\":3}]}");
            // The exit names 8303, whose seat 3 already went to 8305 on reconnect.
            ChatRoomResponse.onMemberExitChatRoom(0, "{\"_userId\":8303,\"_userName\":\"Guest\",\"_memberNum\":2}");
            shadowOf(Looper.getMainLooper()).idle();

            // The seats must match the reconnect's speaker list, so the exit cleared no seat that
            // now belongs to someone else.
            assertEquals(8305, seats.getSeatAt(3).getUserId());
            assertEquals(8201, seats.getSeatAt(1).getUserId());
        } finally {
            // finish sits in finally, so it runs whether or not an assertion fails.
            RoomTestWorker.finish();
        }
    }
}
