/*
 * Registers a fresh board with the dispatcher singleton, dispatches one bulletin built from a
 * sender id, content and the current time, and expects the board to gain exactly one child view.
 * RoomTestWorker.prepare runs first and finish runs after the test.
 */
package chatroom.accompanyroom.bulletin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import chatroom.RoomTestWorker;
import chatroom.accompanyroom.AccompanyRoomFrameworkUI;
import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The accompany room's magic-finger board, as the room registers it with the dispatcher: a
 * member's entry sent to the empty board is shown on it.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftMessageDispatcherTest {
    @After
    public void tearDown() {
        RoomTestWorker.finish();
    }

    @Test
    public void anEntrySentToAnEmptyBoardIsShown() {
        RoomTestWorker.prepare(AccompanyRoomFrameworkUI.class);
        GiftMessageBulletinAnimGroupLayout board = new GiftMessageBulletinAnimGroupLayout(RuntimeEnvironment.getApplication());
        // getInstance returns a shared dispatcher, so the board is unregistered in the finally
        // block; otherwise later tests would still dispatch to it.
        GiftMessageDispatcher<GiftMessageBulletinAnimGroupLayout> dispatcher = GiftMessageDispatcher.getInstance();
        dispatcher.registerGroup(board);
        try {
            dispatcher.dispatchGift(new GiftMessageBulletin.Builder(0L).withContent("Lin").withSendFromId(8302)
                    .withReceivedTime(System.currentTimeMillis()).build());
            // The board's child view is expected only after posted main-looper work has run, so
            // the looper is drained before counting.
            shadowOf(Looper.getMainLooper()).idle();
            // The board starts with no children, so one child means the single dispatched entry
            // was shown.
            assertEquals(1, board.getChildCount());
        } finally {
            dispatcher.unregisterGroup(board);
        }
    }
}
