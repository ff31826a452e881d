/*
 * Drives room screens under Robolectric and checks what they show or send. Each test prepares
 * RoomTestWorker for its screen class and either installs a RecordingServerLink and joins a room
 * or starts a local HTTP server and points a host at it. It then builds the activity, drains the
 * main looper and asserts on the view tree through shows, or awaits a recorded request. The layout
 * helpers give views a fixed 1080-pixel width so that size-driven behaviour, such as the keyboard
 * test, can be triggered by changing only the height.
 */
package chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import chatroom.accompanyroom.AccompanyRoomFrameworkUI;
import chatroom.musicroom.MusicRoomFrameworkUI;
import chatroom.roomrank.RoomRankUI;
import chatroom.roomrank.manager.RoomRankManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

import group.model.GroupMember;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import search.SearchResultUI;

/**
 * Room screens that a user reaches from the room list: an accompany room after its join, whose text
 * field the user reaches from its bar to send texts or by mentioning a member, a music room after
 * its join, the room ranks, and the rooms a search finds.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomScreensTest {
    /**
     * Set only by the rank and search tests; it stays null in the room tests and is stopped in
     * tearDown.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // The room tests never start a server, so the field can still be null here.
        if (server != null) {
            server.stop(0);
        }
        // Runs after every test, pass or fail, to end what RoomTestWorker.prepare set up.
        RoomTestWorker.finish();
    }

    @Test
    public void anAccompanyRoomOpensAfterItsJoinAndItsTextsAreSent() throws Exception {
        RoomTestWorker.prepare(AccompanyRoomFrameworkUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        // The link is installed and the user id set before the join, and all of it happens before
        // the activity is built, so the screen is created for an already joined room.
        RoomTestWorker.joinRoom(link, 2);

        AccompanyRoomFrameworkUI screen = Robolectric.buildActivity(AccompanyRoomFrameworkUI.class).setup().get();
        // Drains tasks posted to the main looper during setup so that views filled in later, like
        // the room name, are present before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen.getWindow().getDecorView(), "Evening songs"));

        // The text row shows once the bar's text button has brought the keyboard up (the room's
        // root shrinks by the keyboard's height); the user sends two texts from it.
        View root = screen.findViewById(R.id.accompany_danmaku_input_box);
        // Walks up the parents from the input box to the enclosing RelativeInputSmoothSwitchRoot,
        // whose height change stands for the keyboard.
        while (!(root instanceof RelativeInputSmoothSwitchRoot)) {
            root = (View) root.getParent();
        }
        // The full 1920 height comes first so that the later 1100 layout reads as a shrink of 820
        // pixels, the keyboard's height.
        layOut(root, 1920);
        View row = screen.findViewById(R.id.accompany_room_input_root_layout);
        View textButton = screen.findViewById(R.id.chat_room_main_danmaku);
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.VISIBLE, textButton.getVisibility());
        textButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1920 - 1100 = 820: the root shrinks after the click, and only then is the row expected
        // to be visible.
        layOut(root, 1100);
        assertEquals(View.VISIBLE, row.getVisibility());
        TextView field = screen.findViewById(R.id.accompany_room_input_box_edit_text);
        View send = screen.findViewById(R.id.accompany_room_input_send_msg);
        field.setText("good evening");
        send.performClick();
        // Blocks until the link has recorded a sendDaoDaoSMS request that carries this text.
        link.await("sendDaoDaoSMS", "good evening");
        // A member sends at most one text in 5 s (DaodaoMessageManager.checkSendLimit).
        Thread.sleep(5100);
        field.setText("see you");
        send.performClick();
        link.await("sendDaoDaoSMS", "see you");
    }

    @Test
    public void aMentionFromTheMemberListOpensTheAccompanyRoomsTextRow() throws Exception {
        RoomTestWorker.prepare(AccompanyRoomFrameworkUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        RoomTestWorker.joinRoom(link, 2);

        AccompanyRoomFrameworkUI screen = Robolectric.buildActivity(AccompanyRoomFrameworkUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.findViewById(R.id.accompany_danmaku_input_box);
        while (!(root instanceof RelativeInputSmoothSwitchRoot)) {
            root = (View) root.getParent();
        }
        layOut(root, 1920);
        View row = screen.findViewById(R.id.accompany_room_input_root_layout);
        assertEquals(View.GONE, row.getVisibility());

        // The user picks a member to mention in the member list, which sends him back to the room.
        MessageProxy.sendMessage(40120342, new GroupMember(8802));
        // Advances the looper clock by 100 ms so tasks posted with a short delay by the mention
        // also run before the layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        layOut(root, 1100);
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void aMusicRoomOpensAfterItsJoin() throws Exception {
        RoomTestWorker.prepare(MusicRoomFrameworkUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        RoomTestWorker.joinRoom(link, 1);

        MusicRoomFrameworkUI screen = Robolectric.buildActivity(MusicRoomFrameworkUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen.getWindow().getDecorView(), "Evening songs"));
    }

    @Test
    public void theRankPagesListTheRankedRooms() throws Exception {
        // Four ranked rooms with values 4400 down to 1100; per the comment below, the first three
        // go into the header and only 1100 falls into a row.
        server = TestDevice.serve("/rank", "{\"code\":0,\"finish\":0,\"count\":4,\"type\":1,\"symbol\":\"\",\"list\":["
                + "{\"order_id\":1,\"room_id\":8401,\"type\":1,\"rank_value\":4400},"
                + "{\"order_id\":2,\"room_id\":8402,\"type\":1,\"rank_value\":3300},"
                + "{\"order_id\":3,\"room_id\":8403,\"type\":1,\"rank_value\":2200},"
                + "{\"order_id\":4,\"room_id\":8404,\"type\":1,\"rank_value\":1100}]}", new ArrayList<>());
        // The rank request goes to the rs host, so that host is pointed at the local server's
        // port.
        ApiUrls.getHostConfig().setRsHost("localhost:" + server.getAddress().getPort());
        RoomTestWorker.prepare(RoomRankUI.class);
        // As the room lists' reload (RoomListManager.reloadRoomLists) sets them up.
        RoomRankManager.initRanks(1);
        RoomRankManager.initRanks(2);

        RoomRankUI screen = Robolectric.buildActivity(RoomRankUI.class).setup().get();
        // The first page's list: the top three in its header, the rest in its rows.
        ListView list = ((PtrWithListView) screen.findViewById(R.id.ptr_listview)).getListView();
        // Polls until the fourth room's 1100 appears; laidOut measures the list on each poll so
        // that the ListView creates its rows.
        TestDevice.waitFor(() -> shows(laidOut(list), "1100"));
        // 4400 is first place, which the list shows in its header, so this checks the header as
        // well as the rows.
        assertTrue(shows(list, "4400"));
    }

    @Test
    public void aRoomSearchShowsTheRoomsFound() throws Exception {
        // Reused as the user and group sections so that only the room section has a hit.
        String empty = "{\"finish\":1,\"order_id\":\"0\",\"list\":[]}";
        server = TestDevice.serve("/search", "{\"code\":0,\"user_info\":" + empty + ",\"room_info\":{\"finish\":1,"
                + "\"order_id\":\"1\",\"list\":[{\"room_id\":8501,\"room_name\":\"Night talk\",\"master_id\":8501,"
                + "\"room_avatar_state\":0,\"tag_type\":0,\"tag_colour\":\"#FF8800\",\"tag_name\":\"Chat\"}]},"
                + "\"group_info\":" + empty + "}", new ArrayList<>());
        // The search request uses the ws host rather than the rs host set in the rank test.
        ApiUrls.getHostConfig().setWsHost("localhost:" + server.getAddress().getPort());
        RoomTestWorker.prepare(SearchResultUI.class);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultUI.class)
                .putExtra("extra_search_word", "Night").putExtra("extra_search_tab_type", 1);
        SearchResultUI ui = Robolectric.buildActivity(SearchResultUI.class, intent).setup().get();
        TestDevice.waitFor(() -> shows(ui.findViewById(R.id.search_result_list), "Night talk"));
        // The tag name of the found room is shown in its row as well as its room name.
        assertTrue(shows(ui.findViewById(R.id.search_result_list), "Chat"));
    }

    /**
     * Depth-first and in child order: a TextView adds its whole text, a ViewGroup recurses into
     * each child, and any other view adds nothing.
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

    /**
     * Measures with exact 1080 by height and lays out at the origin, then idles so that tasks
     * posted in response to the new size run before the caller checks visibility.
     */
    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same measure and layout at 1920 but without idling, and it returns the view so it can be
     * used inline inside the waitFor lambda.
     */
    private static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /**
     * Uses List.contains, so the match is on a whole text: "1100" matches only a view whose text
     * is exactly "1100", not "11000".
     */
    private static boolean shows(View view, String text) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts.contains(text);
    }
}
