/*
 * Drives the playlist through the member music list change handler, using JSON built by the
 * helpers. Titles are then read back from PlaylistManager and from the rows of the music screen.
 * Each change carries a clear flag and songs with before and after places. Each assertion sees the
 * state left by the calls before it, so the steps must stay in this order.
 */
package chatroom.music.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import api.cpp.response.ChatRoomMusicResponse;

import chatroom.RoomTestWorker;
import chatroom.core.RoomFrameworkUI;
import chatroom.music.MusicUI;
import chatroom.music.model.MusicItem;

import cn.jiubanapp.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The room's music playlist as the server tells of its changes: songs members add join it in
 * order, a song moved from one place to another moves, a removed song leaves it, the room's music
 * screen (MusicUI) lists it, and a clear empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPlaylistTest {
    /**
     * Builds one list change message. A clear value of 1 asks for the whole list to go, and the
     * songs may be none.
     */
    private static String change(int clear, String... songs) {
        return "{\"_isDelAll\":" + clear + ",\"_list\":[" + String.join(",", songs) + "]}";
    }

    /**
     * Builds one song entry. As the steps below use it, before 0 with a nonzero after adds the
     * song at that place, two nonzero places move it, and after 0 removes it.
     */
    private static String song(long id, String name, int before, int after) {
        return "{\"play_id\":8304,\"music_id\":" + id + ",\"music_name\":\"" + name + "\","
                + "\"before_order\":" + before + ",\"after_order\":" + after + "}";
    }

    /**
     * Returns the titles in the order PlaylistManager holds the items.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MusicItem item : PlaylistManager.getPlayListCopy()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void songsAreAddedMovedRemovedListedAndCleared() {
        RoomTestWorker.prepare(RoomFrameworkUI.class);
        ChatRoomMusicResponse.onMemberMusicListChange(0, change(0, song(1, "Rain", 0, 1)));
        ChatRoomMusicResponse.onMemberMusicListChange(0, change(0, song(2, "Wind", 0, 2)));
        ChatRoomMusicResponse.onMemberMusicListChange(0, change(0, song(3, "Snow", 0, 3)));
        assertEquals(List.of("Rain", "Wind", "Snow"), titles());

        // Moving Snow from place 3 to place 1 shifts Rain and Wind down one.
        ChatRoomMusicResponse.onMemberMusicListChange(0, change(0, song(3, "Snow", 3, 1)));
        assertEquals(List.of("Snow", "Rain", "Wind"), titles());

        // Rain is now at place 2, and it leaves with after 0.
        ChatRoomMusicResponse.onMemberMusicListChange(0, change(0, song(1, "Rain", 2, 0)));
        assertEquals(List.of("Snow", "Wind"), titles());

        MusicUI screen = Robolectric.buildActivity(MusicUI.class).setup().get();
        // Runs what the screen posted to the main looper while starting, before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.chat_room_music_choose_list);
        // A RecyclerView makes no child rows until it is measured and laid out, so it gets a fixed
        // 1080 by 1920 size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item_music_playlist_name)).getText().toString());
        }
        assertEquals(List.of("Snow", "Wind"), rows);

        // A clear with no songs empties the list.
        ChatRoomMusicResponse.onMemberMusicListChange(0, change(1));
        assertEquals(List.of(), titles());
    }
}
