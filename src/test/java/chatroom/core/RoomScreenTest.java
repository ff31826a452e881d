/*
 * Robolectric tests that drive the room screens after a recorded join. RoomTestWorker prepares the
 * app and joins room 8201 through a RecordingServerLink, which captures outgoing server calls so
 * that link.await can check them. Server answers go straight into the response classes. The main
 * looper is idled after each step, so that posted UI work runs before the assertions. Views are
 * measured and laid out by hand at fixed sizes before their texts are collected.
 */
package chatroom.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import api.cpp.response.ChatRoomResponse;
import api.cpp.response.UserCardResponse;

import chatroom.RoomTestWorker;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import login.RecordingServerLink;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * After the server lets the user into a room (as in RoomJoinTest), the room screen opens and shows
 * the room: its name in the title and the owner on the owner's seat; once it has focus, its chat
 * list shows the members' messages, and the bar's text button brings up the text field, from which
 * the user sends a line.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomScreenTest {
    @After
    public void tearDown() {
        // Pairs with the RoomTestWorker.prepare call that each test makes first.
        RoomTestWorker.finish();
    }

    @Test
    public void theRoomScreenShowsTheJoinedRoomAndSendsATypedLine() throws Exception {
        RoomTestWorker.prepare(RoomFrameworkUI.class);
        // Installed before the join, so the join request and every later call are recorded and can
        // be awaited.
        RecordingServerLink link = RecordingServerLink.install();
        // Sets the signed-in user to the room tests' fixed id before the join or any screen reads
        // it.
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        RoomTestWorker.joinRoom(link, 0);

        // The worker is not started in tests, so BaseActivity also sends the screen on to SplashUI;
        // the room screen is built all the same.
        ActivityController<RoomFrameworkUI> controller = Robolectric.buildActivity(RoomFrameworkUI.class).setup();
        RoomFrameworkUI screen = controller.get();
        // Runs the work the screen posted during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Evening songs"));
        assertEquals("Owner", ((TextView) screen.findViewById(R.id.chat_room_owner_name)).getText().toString());

        // Once the window has focus the room's chat list is built, and shows a member's message.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // _smsContent is itself a JSON string, so its quotes are escaped twice. _roomID 8201 is
        // the room that was joined.
        ChatRoomResponse.onMemberDaoDaoSMS(0, "{\"_userID\":8302,\"_userName\":\"Lin\",\"_sendDate\":1700000005,"
                + "\"_roomID\":8201,\"_smsContent\":\"{\\\"mt\\\":0,\\\"c\\\":\\\"hi there\\\"}\"}");
        // idleFor moves the clock on by a second, so work posted with a delay of up to that long
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View list = screen.findViewById(R.id.daodao_listview);
        // Lays the list out at 1080 by 1920 so that its rows exist before their texts are
        // collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        texts.clear();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.contains("hi there"));

        // The text button asks for the keyboard; as it comes up (the root shrinks by its height)
        // the text row shows in place of the bar.
        View root = screen.findViewById(R.id.chat_room_root_layout);
        // At the full 1920 height the row must still be hidden.
        layOut(root, 1920);
        View row = screen.findViewById(R.id.danmaku_input_bar);
        assertEquals(View.GONE, row.getVisibility());
        screen.findViewById(R.id.chat_room_main_danmaku).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // The 820-pixel drop, from 1920 to 1100, is the change the screen has to see before it
        // shows the text row.
        layOut(root, 1100);
        assertEquals(View.VISIBLE, row.getVisibility());
        ((TextView) screen.findViewById(R.id.danmaku_input)).setText("good evening");
        screen.findViewById(R.id.danmaku_send).performClick();
        // Blocks until a sendDaoDaoSMS call carrying the typed text has been recorded.
        link.await("sendDaoDaoSMS", "good evening");
    }

    @Test
    public void aListenerFollowsTheRoomFromItsInfoPage() throws Exception {
        RoomTestWorker.prepare(RoomInfoActivityUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        RoomTestWorker.joinRoom(link, 0);

        // The room's info page asks whether the listener follows the owner; the answer (not yet)
        // shows the button that follows the room.
        RoomInfoActivityUI screen = Robolectric.buildActivity(RoomInfoActivityUI.class).setup().get();
        link.await("queryFocusInfo", "8201");
        // The answer is for peer 8201, the id that queryFocusInfo was awaited with; _isFocus 0 is
        // what leaves the follow button showing.
        UserCardResponse.onQueryFocusInfo(0, "{\"_peerID\":8201,\"_isRemind\":0,\"_focusDT\":0,\"_isFocus\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        TextView follow = screen.findViewById(R.id.chat_room_info_favorite_room);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(screen.getString(R.string.chat_room_favorite), follow.getText().toString());
        follow.performClick();
        // Clicking follow must send operationFocus for the same room id.
        link.await("operationFocus", "8201");
    }

    /**
     * Measures the view at full width and the given height, lays it out, then idles the looper so
     * that work posted in response to the new size runs.
     */
    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that records the text of every TextView, empty ones included. A TextView's
     * children are not visited, and views that are neither kind are skipped.
     */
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
