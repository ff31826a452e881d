/*
 * Checks how AccompanyRoomManager keeps the approach state as approach answers arrive, by calling
 * ChatRoomResponse directly. A Handler on the main looper is registered with MessageProxy for
 * three ids and records what the room screen would be told. The ids are unregistered at the end so
 * that later tests do not reach it. The second test shows that an approach time arriving with no
 * stored approach is dropped rather than creating a state.
 */
package chatroom.accompanyroom.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import api.cpp.response.ChatRoomResponse;

import chatroom.RoomTestWorker;
import chatroom.accompanyroom.AccompanyRoomFrameworkUI;
import chatroom.accompanyroom.model.AccompanyApproachModel;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The accompany room's approach, as the server tells of it: a new approach is kept for the room
 * screen and told to it, the user's own approach time makes it clickable, and its end clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccompanyApproachTest {
    @After
    public void tearDown() {
        RoomTestWorker.finish();
    }

    @Test
    public void anApproachIsKeptMadeClickableForItsUserAndCleared() {
        RoomTestWorker.prepare(AccompanyRoomFrameworkUI.class);
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        List<Integer> told = new ArrayList<>();
        // Records each message's what. The callback returns add's result, true, which marks the
        // message handled.
        Handler screen = new Handler(Looper.getMainLooper(), msg -> told.add(msg.what));
        int[] ids = {40120420, 40120405, 40120402};
        for (int id : ids) {
            MessageProxy.register(id, screen);
        }

        // A reason 0 answer stores a state with its totals. It is not clickable until an approach
        // time for this user arrives.
        ChatRoomResponse.onMemberAccompanyApproach(0, "{\"_reason\":0,\"_curProgress\":2,\"_curStep\":1,"
                + "\"_totalProgress\":10,\"_totalStep\":3,\"_duration\":60}");
        AccompanyApproachModel state = AccompanyRoomManager.getCurrentState();
        assertEquals(10, state.getTotalProgress());
        assertEquals(3, state.getTotalStep());
        assertFalse(state.canClickApproach());

        // _accompanyID equals the signed-in user, and that is what makes the approach clickable.
        ChatRoomResponse.onMemberAccompanyApproachTime(0, "{\"_duration\":30,\"_accompanyID\":" + RoomTestWorker.USER_ID + "}");
        assertTrue(AccompanyRoomManager.getCurrentState().canClickApproach());

        // Reason 4 ends the approach and clears the stored state.
        ChatRoomResponse.onMemberAccompanyApproach(0, "{\"_reason\":4}");
        assertNull(AccompanyRoomManager.getCurrentState());

        // The notices are posted, so the looper is idled before checking that all three arrived in
        // the order ids lists them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(40120420, 40120405, 40120402), told);
        for (int id : ids) {
            MessageProxy.unregister(id, screen);
        }
    }

    @Test
    public void anApproachTimeWithNoApproachStoredIsIgnored() {
        RoomTestWorker.prepare(AccompanyRoomFrameworkUI.class);
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        // Clears any state first, so that none is stored when the approach time arrives.
        ChatRoomResponse.onMemberAccompanyApproach(0, "{\"_reason\":4}");

        ChatRoomResponse.onMemberAccompanyApproachTime(0, "{\"_duration\":30,\"_accompanyID\":" + RoomTestWorker.USER_ID + "}");
        assertNull(AccompanyRoomManager.getCurrentState());
    }
}
