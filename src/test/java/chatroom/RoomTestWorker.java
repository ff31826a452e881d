/*
 * Shared setup and teardown for the room tests. prepare readies the device, signs USER_ID in and
 * creates the audio adapter. joinRoom sends a join through ChatRoomHelper, awaits the recorded
 * request and answers it by calling ChatRoomResponse directly. finish drops the link, resets the
 * master and clears DaodaoMessageManager's per-room send times by reflection. prepare must come
 * before joinRoom, and finish must run after each test.
 */
package chatroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;

import api.cpp.response.ChatRoomResponse;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.daodao.callback.DaodaoMessageManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.audio.mode.AudioModeConfig;

import java.lang.reflect.Field;

import login.RecordingServerLink;
import login.TestDevice;

/**
 * What the room jobs need: the device and the user's databases as TestDevice sets them up, and the
 * audio settings.
 */
public class RoomTestWorker {
    /**
     * OwnRoomWorkerTest also uses this as its own room's id, which makes the user that room's
     * owner.
     */
    public static final int USER_ID = 7300;

    public static void prepare(Class<? extends Activity> topActivity) {
        TestDevice.prepare(topActivity);
        TestDevice.signIn(USER_ID);
        AudioModeConfig.createAdapter(-1);
    }

    /**
     * Joins room 8201 as the room list does (ChatRoomHelper.joinRoom) and gives the server's answer
     * that lets the user in: "Evening songs" of the given type, its owner on seat 1.
     */
    public static void joinRoom(RecordingServerLink link, int roomType) throws InterruptedException {
        RoomInfo2 room = new RoomInfo2();
        room.setRoomId(8201);
        room.setOwnerId(8201);
        room.setOpen(true);
        // Only the request is sent here. The user is in the room only once onSelfJoinChatRoom is
        // answered below.
        ChatRoomHelper.joinRoom(new JoinRoom(room, 3), "", false);
        link.await("joinChatRoom");
        ChatRoomResponse.onSelfJoinChatRoom(0, "{\"_roomId\":8201,\"_forbidTimeout\":0,"
                + "\"_chatRoomName\":\"Evening songs\",\"_ownerUserId\":8201,\"_memberNum\":3,"
                + "\"_roomType\":" + roomType + ",\"_seatsNum\":8,\"_przcnt\":12,\"_mapSeatMemberInfo\":["
                + "{\"_userId\":8201,\"_userName\":\"Owner\",\"_joinDT\":0,\"_status\":1,"
                + "\"_userSeat\":1,\"_forbidSpeak\":0}]}");
        // Runs what the answer posted to the main looper before the caller builds the room screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs the test's user out again and takes the server link away, for the tests after; they
     * join the same room, so the room's send limit (the last send time, which the app keeps for
     * the process) is forgotten too.
     */
    public static void finish() {
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
        try {
            // The field is read as a static SparseArray, hence get(null). Any reflection failure
            // is rethrown as an AssertionError, so teardown fails loudly.
            Field lastSendTimes = DaodaoMessageManager.class.getDeclaredField("lastSendTimes");
            lastSendTimes.setAccessible(true);
            ((SparseArray<?>) lastSendTimes.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
