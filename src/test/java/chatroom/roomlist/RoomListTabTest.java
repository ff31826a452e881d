/*
 * Puts the list and grid forms of the first room tab into a bare activity and feeds both a server
 * answer that lists two rooms. It then reads what each form shows once laid out. The list form
 * must show one row per room, with the room id put through the id format string. The grid form
 * must pack both rooms into a single adapter row with both halves visible.
 */
package chatroom.roomlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.response.ChatRoomResponse;

import chatroom.RoomTestWorker;
import chatroom.core.manager.RoomSettingManager;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's first room tab (HomeUIFragmentAdapter makes it with RoomPtrGridUI.newInstance,
 * or RoomPtrListUI.newInstance when the user chose the list): rooms that the server lists for the
 * user reach the tab and show.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomListTabTest {
    /** A page to hold the tab, as the home screen holds it. */
    public static class Host extends BaseActivity {
        /**
         * Handles no message itself and returns false for every one.
         */
        @Override
        protected boolean handleMessage(Message msg) {
            return false;
        }
    }

    /**
     * Takes the ListView inside the pull-to-refresh view that is the first child of the tab's
     * root. It measures and lays it out at 1080 by 1920 so its child rows exist and can be read.
     */
    private static ListView laidOut(RoomListBaseUI tab) {
        ListView list = ((PtrWithListView) ((ViewGroup) tab.getView()).getChildAt(0)).getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void roomsTheServerListsShowInTheFirstTab() {
        RoomTestWorker.prepare(Host.class);
        // The room filter set to all room types (0), under which the tab lists the user's rooms.
        RoomSettingManager.saveTypeIds(List.of(0));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The list, and the grid that HomeUIFragmentAdapter makes by default.
        RoomPtrListUI tab = RoomPtrListUI.newInstance(1);
        RoomPtrGridUI gridTab = RoomPtrGridUI.newInstance(1);
        // commitNow attaches both tabs at once, so their views exist before the server answer
        // arrives.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab)
                .add(android.R.id.content, gridTab).commitNow();
        // Runs the work the tabs posted while starting.
        shadowOf(Looper.getMainLooper()).idle();

        // The server's answer to getMyRoomList (list type 1), as the link hands it to the parser.
        ChatRoomResponse.onGetMyRoomList(0, "{\"_listType\":1,\"_totalCount\":2,\"_maxCount\":20,"
                + "\"_list\":[{\"_roomID\":8101},{\"_roomID\":8102}]}");
        // Runs anything the answer posted to the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = laidOut(tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.chat_room_list_item_name);
            // Children without the name view are skipped, so only room rows count.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        // The answer gives no room name, so each row shows its id through the id format string.
        assertEquals(List.of(host.getString(R.string.chat_room_info_room_id_format, "8101"),
                host.getString(R.string.chat_room_info_room_id_format, "8102")), names);

        // The grid shows the two rooms side by side in one row.
        ListView grid = laidOut(gridTab);
        // Two rooms make one grid row. The count is read from the wrapped adapter so header views
        // are not counted.
        assertEquals(1, ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
        // Takes the last child as the room row, after any header.
        View row = grid.getChildAt(grid.getChildCount() - 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_left).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_right).getVisibility());
    }
}
