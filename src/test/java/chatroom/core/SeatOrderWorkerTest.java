/*
 * Joins a room through the started worker as the room tests' user, builds the room screen, and
 * checks how the screen reacts when a seat request is refused with a speak order. Requests are
 * awaited on the recording link, and replies with a result code are fed to the callback
 * PpcpInterface opened.
 */
package chatroom.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import booter.OfficialStart;

import chatroom.RoomTestWorker;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;

import home.FrameworkUI;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A listener in a room taps the microphone to take a seat; the server's refusal that names the
 * speak order (result 46, with the order's count) reaches the room: its input box closes the open
 * panel, as it does for the count.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatOrderWorkerTest {

    @After
    public void tearDown() {
        // The exit reply is sent first, while the worker the test prepared is still in place.
        answer(0, "onSelfExitChatRoom", "{}");
        MasterManager.setUserOnline(false);
        RoomTestWorker.finish();
    }

    @Test
    public void aSeatAnswerWithTheSpeakOrderCountReachesTheRoom() throws Exception {
        OfficialStart.run();
        RoomTestWorker.prepare(FrameworkUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        // The microphone tap is exercised with audio recording already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MasterManager.setUserOnline(true);
        FrameworkUI home = Robolectric.buildActivity(FrameworkUI.class).setup().get();
        RoomInfo2 info = new RoomInfo2();
        info.setRoomId(8201);
        info.setOwnerId(8201);
        info.setOpen(true);
        RoomJoinManager.checkAndJoinRoom(home, new JoinRoom(info, 3));
        link.await("joinChatRoom");
        // Only the owner is seated, so the user taps the microphone as a listener.
        answer(0, "onSelfJoinChatRoom", "{\"_roomId\":8201,\"_forbidTimeout\":0,\"_chatRoomName\":\"Evening songs\","
                + "\"_ownerUserId\":8201,\"_memberNum\":2,\"_roomType\":0,\"_seatsNum\":8,\"_przcnt\":12,\"_mapSeatMemberInfo\":["
                + "{\"_userId\":8201,\"_userName\":\"Owner\",\"_joinDT\":0,\"_status\":1,\"_userSeat\":1,\"_forbidSpeak\":0}]}");
        TestDevice.waitFor(() -> opens(home, RoomFrameworkUI.class));
        // The room screen is built directly. The started intent only shows that the home screen
        // asked for it.
        RoomFrameworkUI room = Robolectric.buildActivity(RoomFrameworkUI.class).setup().get();

        room.findViewById(R.id.chat_room_main_microphone_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap must send changeSeatState before the panel is opened.
        link.await("changeSeatState");
        room.findViewById(R.id.chat_room_entertainment).performClick();
        // The popup shown by the entertainment button is the latest one, and it is the one the
        // refusal must close.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());

        // Result 46 comes with _reserved, a JSON string holding order_id 5 and order_cnt 3, so its
        // quotes are escaped twice.
        answer(46, "onSelfChangeSeatState", "{\"_userSeat\":0,\"_reserved\":\"{\\\"order_id\\\":5,\\\"order_cnt\\\":3}\"}");
        // Polls until the panel is no longer showing, rather than asserting at once.
        TestDevice.waitFor(() -> !panel.isShowing());
    }

    /** Whether the screen has started the other screen, among what it started so far. */
    private static boolean opens(Activity screen, Class<? extends Activity> other) {
        // getNextStartedActivity removes each intent it returns, so this consumes the started
        // intents. Intents with no component are skipped.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(other.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the result code through, so refusals such as 46 can be sent as well as result 0.
     */
    private static void answer(int result, String method, String json) {
        PpcpInterface.getOpenedCallback().OnRecvData(result, method, json);
    }
}
