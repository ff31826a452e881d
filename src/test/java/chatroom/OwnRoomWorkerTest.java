/*
 * Runs the owner's own voice room against a recording server link. startWorker starts the app and
 * installs the link. joinOwnRoom sends the join, awaits the recorded joinChatRoom request, feeds
 * back the server's answer through the callback PpcpInterface has open, and builds the room screen
 * that the join started. Each test then acts on the UI, awaits the request it should cause by
 * method name, and answers with JSON as the server would. Teardown answers a self-exit while the
 * callback is still open, then marks the user offline and lets RoomTestWorker sign out and drop
 * the link.
 */
package chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import booter.OfficialStart;

import chatroom.core.RoomFrameworkUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.daodao.message.GiftInfoMessage;
import chatroom.music.MusicModifyListUI;
import chatroom.music.MusicUI;
import chatroom.music.MusicUserCollectUI;
import chatroom.music.playback.PlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;

import common.widget.glidemenu.model.MenuItem2;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

import login.RecordingServerLink;
import login.TestDevice;

import message.data.BadgeData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The owner in the owner's own voice room, behind the started worker: the menu of a member on a
 * seat (opened as a seat tap opens it) sends the request each item names, and sets and unsets the
 * room's manager; the magic lines the room answers join the room's chat queue; songs of the device
 * added from the music screen's playlist go to the server and stay listed once one starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnRoomWorkerTest {
    /**
     * The room id equals the signed-in user's id, and joinOwnRoom uses it for both room and owner,
     * so the user owns this room.
     */
    private static final int ROOM_ID = RoomTestWorker.USER_ID;

    @After
    public void tearDown() {
        // This has to run before finish, because answer goes through the callback the link keeps
        // open.
        answer("onSelfExitChatRoom", "{}");
        MasterManager.setUserOnline(false);
        RoomTestWorker.finish();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aMembersMenuSendsItsActionsAndSetsThenUnsetsTheManager() throws Exception {
        RecordingServerLink link = startWorker();
        RoomFrameworkUI room = joinOwnRoom(link);

        // Each tap reopens member 8302's menu. The audience item must send kickMemberToListen
        // naming the member as _memberID, and the kick item must send kickOut with _userId.
        tap(room, R.string.chat_room_set_to_audience);
        assertEquals(8302, new JSONObject(link.await("kickMemberToListen")).getInt("_memberID"));
        tap(room, R.string.chat_room_daodao_kick);
        assertEquals(8302, new JSONObject(link.await("kickOut")).getInt("_userId"));

        tap(room, R.string.chat_room_daodao_set_admin);
        // The second argument is a piece of the expected request body, so the set request (8302)
        // and the later cancel request (0) are told apart by _managerID.
        link.await("setManager", "\"_managerID\":8302");
        answer("onSelfSetManager", "{\"_manager\":8302}");
        // Waits until the answer has made 8302 the manager. Only after that does the menu offer
        // the cancel item tapped next.
        TestDevice.waitFor(() -> ChatRoomManager.isAdmin(8302));
        // The member is the manager now: the menu offers to cancel it, which sends 0.
        tap(room, R.string.chat_room_daodao_cancel_admin);
        link.await("setManager", "\"_managerID\":0");
    }

    @Test
    public void magicLinesReachTheRoomsChatQueue() throws Exception {
        RecordingServerLink link = startWorker();
        joinOwnRoom(link);

        // Two answers, each of which must add a line of type 1005 to the room's chat queue: first
        // the onUseMagic one, then the onMemberMagicked one.
        answer("onUseMagic", "{\"_userID\":7300,\"_beMagickedID\":8302,\"_userName\":\"Me\",\"_beMagickedName\":\"Lin\","
                + "\"_magicType\":1,\"_magicDT\":0,\"_magicDuration\":60,\"_opType\":1,\"_costCoin\":10}");
        answer("onMemberMagicked", "{\"_list\":[{\"ui\":8303,\"mi\":7300,\"un\":\"Kai\",\"pn\":\"Me\",\"mt\":2,\"ot\":1}]}");
        // The queue may hold other kinds of lines too, so the test waits for at least two and
        // keeps only the 1005 lines below.
        TestDevice.waitFor(() -> DaodaoMessageManager.getCurrentQueue().size() >= 2);
        List<String> givers = new ArrayList<>();
        for (BadgeData line : DaodaoMessageManager.getCurrentQueue()) {
            if (line.getMsgType() == 1005) {
                givers.add(line.getDataOf(GiftInfoMessage.class).getName());
            }
        }
        // Order matters. The onUseMagic line gives Me. The onMemberMagicked line gives Kai, which
        // is the name under un in its list entry.
        assertEquals(List.of("Me", "Kai"), givers);
    }

    @Test
    public void songsOfTheDeviceAreAddedAndStayListedOnceOneStarts() throws Exception {
        RecordingServerLink link = startWorker();
        RoomFrameworkUI room = joinOwnRoom(link);

        // The room's music button asks for the room's list; the answer opens the music screen.
        room.findViewById(R.id.chat_room_music_play_min_layout).performClick();
        // The click must send getMusicList. The screen opens only after the answer below, which is
        // why started waits for the intent.
        link.await("getMusicList");
        // An empty room list for this room. Feeding it makes the room screen start MusicUI.
        answer("onSelfGetMusicList", "{\"_order\":0,\"_power\":0,\"_roomID\":" + ROOM_ID + ",\"_topMusicID\":0,"
                + "\"_memberMusicMax\":5,\"_masterMusicMax\":50,\"_list\":[]}");
        MusicUI music = Robolectric.buildActivity(MusicUI.class, started(room, MusicUI.class)).setup().get();
        music.findViewById(R.id.chat_room_btm_player_playlist).performClick();
        // The playlist button on the music screen starts the user's collection screen, which in
        // turn is built from its intent.
        MusicUserCollectUI collects = Robolectric.buildActivity(MusicUserCollectUI.class,
                started(music, MusicUserCollectUI.class)).setup().get();
        // The device's media store holds two songs.
        for (String song : new String[]{"Rain", "Wind"}) {
            ContentValues values = new ContentValues();
            values.put(Media.DISPLAY_NAME, song + ".mp3");
            values.put(Media.RELATIVE_PATH, "Music/");
            values.put(Media.MIME_TYPE, "audio/mpeg");
            values.put(Media.TITLE, song);
            values.put(Media.DURATION, 200000);
            // Inserts into the media store of the test environment, so the add screen finds
            // exactly these two audio rows.
            collects.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        }
        collects.findViewById(R.id.music_playlist_add_to_play_list).performClick();
        MusicModifyListUI adding = Robolectric.buildActivity(MusicModifyListUI.class,
                started(collects, MusicModifyListUI.class)).setup().get();
        ListView deviceSongs = adding.findViewById(R.id.music_list_listview);
        // The device list fills later than setup, so the test waits for both rows before clicking.
        // Positions 0 and 1 are expected to be Rain and Wind, as the addMusic checks below
        // confirm.
        TestDevice.waitFor(() -> deviceSongs.getAdapter().getCount() == 2);
        deviceSongs.performItemClick(null, 0, 0);
        deviceSongs.performItemClick(null, 1, 1);
        adding.findViewById(R.id.music_commit).performClick();
        // Both picks go in one addMusic request. Its ids and names are reused to build the room's
        // answers.
        JSONArray added = new JSONObject(link.await("addMusic")).getJSONArray("_list");
        // The media store names each file apart with a suffix.
        assertTrue(added.getJSONObject(0).getString("music_name").startsWith("Rain"));
        assertTrue(added.getJSONObject(1).getString("music_name").startsWith("Wind"));

        // The room's list takes both; one starts, and the screen still lists both.
        answer("onMemberMusicListChange", "{\"_isDelAll\":0,\"_list\":[" + song(added, 0) + "," + song(added, 1) + "]}");
        RecyclerView list = music.findViewById(R.id.chat_room_music_choose_list);
        // The room list change must reach the music screen's RecyclerView as two rows before a
        // song is started.
        TestDevice.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Uses the music id from the request, so the started song is one of the two listed.
        answer("onMemberMusicStart", "{\"_musicID\":" + added.getJSONObject(0).getLong("music_id")
                + ",\"_musicName\":\"Rain\",\"_playID\":1,\"_roomID\":" + ROOM_ID + "}");
        TestDevice.waitFor(() -> PlaylistManager.getCurrentMusic() != null);
        // Idles the looper so that any list refresh posted by the start has run before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, music.findViewById(R.id.chat_room_music_list_empty_tip).getVisibility());
    }

    /**
     * Builds one room-list entry from the i-th added song. play_id is the room, music_id and
     * music_name come from the addMusic request, and after_order is i + 1, so Rain gets 1 and Wind
     * gets 2.
     */
    private static String song(JSONArray added, int i) throws Exception {
        return "{\"play_id\":" + ROOM_ID + ",\"music_id\":" + added.getJSONObject(i).getLong("music_id") + ",\"music_name\":\""
                + added.getJSONObject(i).getString("music_name") + "\",\"before_order\":0,\"after_order\":" + (i + 1) + "}";
    }

    /** The started worker, its server link recording, and the room tests' user signed in. */
    private static RecordingServerLink startWorker() throws InterruptedException {
        // Order: app start-up, then device preparation and sign-in with FrameworkUI on top, then
        // the link, which callers await requests on.
        OfficialStart.run();
        RoomTestWorker.prepare(FrameworkUI.class);
        return RecordingServerLink.install();
    }

    /**
     * Joins the user's own room from the home screen, as the room list does, with member 8302 on
     * seat 2 in the server's answer, and opens the room screen the join starts.
     */
    private static RoomFrameworkUI joinOwnRoom(RecordingServerLink link) throws InterruptedException {
        // Teardown sets this back to false.
        MasterManager.setUserOnline(true);
        FrameworkUI home = Robolectric.buildActivity(FrameworkUI.class).setup().get();
        RoomInfo2 room = new RoomInfo2();
        room.setRoomId(ROOM_ID);
        room.setOwnerId(ROOM_ID);
        room.setOpen(true);
        // This only sends joinChatRoom. The room screen starts once the answer below arrives, so
        // the answer must be fed before looking for the started intent.
        RoomJoinManager.checkAndJoinRoom(home, new JoinRoom(room, 3));
        link.await("joinChatRoom");
        answer("onSelfJoinChatRoom", "{\"_roomId\":" + ROOM_ID + ",\"_forbidTimeout\":0,\"_chatRoomName\":\"My room\","
                + "\"_ownerUserId\":" + ROOM_ID + ",\"_memberNum\":2,\"_roomType\":0,\"_seatsNum\":8,\"_przcnt\":12,"
                + "\"_mapSeatMemberInfo\":[{\"_userId\":" + ROOM_ID + ",\"_userName\":\"Me\",\"_joinDT\":0,\"_status\":1,"
                + "\"_userSeat\":1,\"_forbidSpeak\":0},{\"_userId\":8302,\"_userName\":\"Lin\",\"_joinDT\":0,\"_status\":1,"
                + "\"_userSeat\":2,\"_forbidSpeak\":0}]}");
        // started waits for the RoomFrameworkUI intent from home, and setup builds the screen from
        // it.
        return Robolectric.buildActivity(RoomFrameworkUI.class, started(home, RoomFrameworkUI.class)).setup().get();
    }

    /**
     * Opens member 8302's menu as a tap on the member's seat does, lays the dialog out at a phone's
     * size and taps the laid-out menu cell of that title, which shows within the dialog.
     */
    private static void tap(Activity room, int title) throws InterruptedException {
        // A menu opens at most once in 1.2 s.
        Object shown = ShadowDialog.getLatestDialog();
        // Calls showRoomDialog until the latest dialog differs from the one seen before. A call
        // inside the 1.2 s gap opens nothing, and comparing against the old dialog keeps a
        // previous menu from being taken.
        TestDevice.waitFor(() -> {
            ChatRoomHelper.showRoomDialog(room, 8302);
            return ShadowDialog.getLatestDialog() != shown;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is searched inside the dialog's decor view, not the room's, since it lives in
        // the dialog's own window.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ViewPager pages = root.findViewById(R.id.yw_glide_menu_view_pager);
        String name = RuntimeEnvironment.getApplication().getString(title);
        // The user swipes through the menu's pages to the cell, which must show within the dialog.
        View cell = null;
        // Stops at the first page where the cell is found and getGlobalVisibleRect reports part of
        // it on screen. A cell that is found but clipped keeps the search going on the next page.
        for (int p = 0; p < pages.getAdapter().getCount() && (cell == null || !cell.getGlobalVisibleRect(new Rect())); p++) {
            // false skips the page animation, so the page is current before it is laid out.
            pages.setCurrentItem(p, false);
            // 1080 by 1920 pixels is 360 by 640 dp at xxhdpi's factor of 3, which matches the
            // @Config of the test that uses this.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            cell = cell(root, name);
        }
        // Fails with the missing title if no page showed the cell.
        assertTrue("no item " + name + " within the dialog", cell != null && cell.getGlobalVisibleRect(new Rect()));
        cell.performClick();
        // Runs whatever the click posted, so the request is sent before the caller awaits it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the grid cell that shows a menu item with this title. In a GridView,
     * child i shows adapter position firstVisible + i, so the title is compared at that position
     * and the child returned. Only laid-out children are searched. The cast throws if a grid item
     * is not a MenuItem2, and the method returns null when nothing matches.
     */
    private static View cell(View view, String title) {
        if (view instanceof GridView) {
            GridView page = (GridView) view;
            for (int i = 0; i < page.getChildCount(); i++) {
                if (title.equals(((MenuItem2) page.getItemAtPosition(page.getFirstVisiblePosition() + i)).getTitle())) {
                    return page.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent with which the screen starts the other screen, once it has. */
    private static Intent started(Activity screen, Class<? extends Activity> other) throws InterruptedException {
        // A one-element array lets the lambda store the intent, since the locals it captures must
        // be effectively final.
        Intent[] found = new Intent[1];
        TestDevice.waitFor(() -> {
            // Drains every started intent on each check. Intents for other screens are consumed
            // and dropped, and the last matching one wins.
            for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(other.getName())) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void answer(String method, String json) {
        // Delivers method and JSON as a server answer to the callback PpcpInterface has open. It
        // needs an open callback, which is why teardown calls it before finish.
        PpcpInterface.getOpenedCallback().OnRecvData(0, method, json);
    }
}
