/*
 * Builds the room search tab. It shows a grid of room-type labels from RoomSettingManager and two
 * horizontal previews of up to maxItems rooms each. The previews come from RoomListManager list 14
 * for the flower section and list 9 for the newest section. Tapping a section opens
 * SearchTypeRoomUI for that list. Tapping a room checks that it can be entered, then joins it on
 * the common thread. The three load methods are public, are called after construction, and can be
 * called again to refresh.
 */
package search.presenter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.manager.RoomSettingManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.roomlist.RoomListBaseUI;
import chatroom.roomlist.manage.RoomListManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.Presenter;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

import search.SearchRoomFragment;
import search.SearchTypeRoomUI;
import search.adapter.RoomLabelAdapter;
import search.adapter.RoomTypeAdapter;

/**
 * 搜索房间
 */

public class SearchRoomPresenter extends Presenter<SearchRoomFragment> {
    private final SearchRoomFragment fragment;
    /**
     * Both preview sections are limited to this many rooms.
     */
    private final int maxItems = 4;

    private LinearLayout flowerLayout;
    private RecyclerView flowerList;
    private RoomTypeAdapter flowerAdapter;

    private LinearLayout newestLayout;
    private RecyclerView newestList;
    private RoomTypeAdapter newestAdapter;

    private WrapHeightGridView labelGrid;
    private RoomLabelAdapter labelAdapter;

    public SearchRoomPresenter(SearchRoomFragment fragment) {
        super(fragment);
        this.fragment = fragment;
        initGUI();
    }

    private void initGUI() {
        labelGrid = (WrapHeightGridView) findView(R.id.search_label_content);

        flowerLayout = (LinearLayout) findView(R.id.search_flower_layout);
        flowerList = (RecyclerView) findView(R.id.search_flower_recycler_view);

        newestLayout = (LinearLayout) findView(R.id.search_newest_layout);
        newestList = (RecyclerView) findView(R.id.search_newest_recycler_view);


        labelAdapter = new RoomLabelAdapter(getContext());
        labelGrid.setAdapter(labelAdapter);
        labelGrid.setOnItemClickListener(labelAdapter);

        flowerLayout.setOnClickListener(this::openFlowerRoomList);
        newestLayout.setOnClickListener(this::openNewestRoomList);
    }

    private void openFlowerRoomList(View v) {
        SearchTypeRoomUI.start(getContext(), 14);
    }

    private void openNewestRoomList(View v) {
        SearchTypeRoomUI.start(getContext(), 9);
    }

    public void loadLabels() {
        // The label list is copied, then the adapter's items are cleared before adding, so
        // repeated loads replace the labels instead of appending.
        List items = new ArrayList<>(RoomSettingManager.getRoomTypeItems());
        labelAdapter.getItems().clear();
        labelAdapter.getItems().addAll(items);
        labelAdapter.notifyDataSetChanged();
    }

    public void loadFlowerRooms() {
        List<RoomInfo2> source = RoomListManager.getRoomList(14);
        final List<RoomInfo2> items = new ArrayList<>(maxItems);
        // At most maxItems rooms are copied. Example: 10 rooms give the first 4, 2 rooms give 2,
        // and 0 rooms hide the whole section.
        for (int i = 0; i < maxItems && source.size() > i; i++) {
            items.add(source.get(i));
        }
        if (items.size() == 0) {
            flowerLayout.setVisibility(View.GONE);
        } else {
            flowerLayout.setVisibility(View.VISIBLE);
            // Each load builds a new adapter and a new layout manager for the list.
            flowerAdapter = new RoomTypeAdapter(getContext(), items);
            flowerAdapter.setType(14);
            flowerAdapter.setListener(this::onFlowerRoomClick);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            flowerList.setLayoutManager(layoutManager);
            // The 9 dp spacing decoration is added only once; adding it on every reload would
            // stack the spacing.
            if (flowerList.getItemDecorationCount() == 0) {
                flowerList.addItemDecoration(new RoomTypeAdapter.SpacingItemDecoration(ViewHelper.dp2px(getContext(), 9.0F)));
            }
            flowerList.setAdapter(flowerAdapter);
        }
    }

    private void onFlowerRoomClick(View v, RoomInfo2 room) {
        enterRoomIfOnline(room, 14);
    }

    public void loadNewestRooms() {
        List<RoomInfo2> source = RoomListManager.getRoomList(9);
        final List<RoomInfo2> items = new ArrayList<>(maxItems);
        // This is the same capped copy as the flower section, taken from list 9.
        for (int i = 0; i < maxItems && source.size() > i; i++) {
            items.add(source.get(i));
        }
        if (items.size() == 0) {
            newestLayout.setVisibility(View.GONE);
        } else {
            newestLayout.setVisibility(View.VISIBLE);
            newestAdapter = new RoomTypeAdapter(getContext(), items);
            newestAdapter.setType(9);
            newestAdapter.setListener(this::onNewestRoomClick);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            newestList.setLayoutManager(layoutManager);
            if (newestList.getItemDecorationCount() == 0) {
                newestList.addItemDecoration(new RoomTypeAdapter.SpacingItemDecoration(ViewHelper.dp2px(getContext(), 9.0F)));
            }
            newestList.setAdapter(newestAdapter);
        }
    }

    private void onNewestRoomClick(View v, RoomInfo2 room) {
        enterRoomIfOnline(room, 9);
    }

    private void enterRoomIfOnline(RoomInfo2 room, int listType) {
        // Only a non-null room that is open now or random is entered. Otherwise the fragment may
        // show a network notice, and if it does not, the load-data toast appears.
        if (room == null || !(room.isOpenNow() || room.isRandomRoom())) {
            if (!fragment.showNetworkUnavailableIfNeed()) {
                AppUtils.showToast(R.string.chat_room_load_data);
            }
            return;
        }
        // The join work runs through Dispatcher on the common thread, not the click thread.
        Dispatcher.runOnCommonThread(() -> enterRoom(room, listType));
    }

    private void enterRoom(RoomInfo2 room, int listType) {
        int tabType;
        // The tab type is 23 for a random room, 24 for roomIcon 4 and 25 for roomIcon 6. Any other
        // room takes the value toRoomTabType derives from the list type.
        if (room.isRandomRoom()) {
            tabType = 23;
        } else if (room.getRoomIcon() == 4) {
            tabType = 24;
        } else if (room.getRoomIcon() == 6) {
            tabType = 25;
        } else {
            tabType = RoomListBaseUI.toRoomTabType(listType);
        }

        int appTheme = RoomListManager.getDefaultTabType();
        // A default tab type of 2 adds 100, so a random room's 23 becomes 123. The fixed-id branch
        // below ignores tabType and passes 23 directly.
        if (appTheme == 2) {
            tabType += 100;
        }

        // 随机房间的固定 id 走随机进房
        if (room.getRoomId() == 2147000003L || room.getRoomId() == 2147000001L ||
                room.getRoomId() == 2147000002L) {
            RoomJoinManager.joinRandomRoom(fragment.getActivity(),
                    1, 23, 0);
        } else {
            // Every other room goes through checkAndJoinRoom with a JoinRoom built from the room
            // and the computed tabType.
            RoomJoinManager.checkAndJoinRoom(fragment.getActivity(), new JoinRoom(room, tabType));
        }
    }
}
