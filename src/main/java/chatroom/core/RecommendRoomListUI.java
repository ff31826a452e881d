/*
 * Displays the recommended rooms in a pull-to-refresh list backed by a RecommendRoomsLoader, and
 * refreshRoomList copies the loader's cached rooms into the adapter. Requests go through
 * applyFlags on the loader. They are dropped when there is no master id or no connection, or when
 * RoomListManager reports tab 1 already refreshing, and paging state is read from hasMore(1).
 * Broadcast messages start a new request or redraw from the loader's cache. Tapping a row hands
 * the room to RoomJoinManager.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.roomlist.adapter.OnlineListRoomAdapter;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.roomlist.loader.RecommendRoomsLoader;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class RecommendRoomListUI extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {

    private PtrWithListView roomListView;
    private OnlineListRoomAdapter roomAdapter;

    /**
     * Created in onInitData; every refresh and page request goes through it.
     */
    private RecommendRoomsLoader roomViewModel;

    private int[] messageIds = {
            40120033,
            40120059,
            40120017,
            40120039,
            40120003,
            40020001
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40020001:
                // Only arg1 equal to 0 starts a reload; other values are ignored.
                if (msg.arg1 == 0) {
                    requestRecommendRooms(true);
                }
                break;
            case 40120003:
                // Reloads only when arg2 matches the signed-in master id.
                if (msg.arg2 == MasterManager.getMasterId()) {
                    requestRecommendRooms(true);
                }
                break;
            case 40120017:
                // obj is the success flag; the cached rooms are shown even when the request
                // failed.
                if (!(Boolean) msg.obj) {
                    showToast(R.string.chat_room_get_room_list_failed);
                }
                refreshRoomList();
                break;
            case 40120033:
                // Waits 5000 ms on the activity's handler before reloading.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestRecommendRooms(true);
                    }
                }, 5000L);
                break;
            case 40120039:
                requestRecommendRooms(true);
                break;
            case 40120059:
                refreshRoomList();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_recommend_room_list);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.chat_room_recommend_room);

        roomListView = findViewById(R.id.room_ptr_list_view);
        roomListView.setEmptyText(R.string.chat_room_recommend_room_list_no_rooms);
        roomListView.getListView().setOnItemClickListener(this);
        roomListView.setOnRefreshListener(this);
    }

    @Override
    protected void onInitData() {
        roomAdapter = new OnlineListRoomAdapter(this);
        roomListView.getListView().setAdapter(roomAdapter);
        roomViewModel = new RecommendRoomsLoader();
        // Shows whatever the loader already holds before the first request returns.
        refreshRoomList();
        // On first launch onResume also calls requestRecommendRooms, so both calls pass through
        // the same guards.
        requestRecommendRooms(true);
    }

    private void refreshRoomList() {
        roomAdapter.getItems().clear();
        roomAdapter.getItems().addAll(roomViewModel.getRoomList().getRooms());
        roomAdapter.notifyDataSetChanged();
        roomListView.onRefreshComplete(roomAdapter.isEmpty(), RoomListManager.hasMore(1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestRecommendRooms(true);
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        finish();
    }

    private void requestRecommendRooms(boolean isPullRefesh) {
        if (MasterManager.getMasterId() <= 0 || !NetworkHelper.isConnected(this)) {
            return;
        }
        // Shares refresh state with tab 1 of RoomListManager, so a refresh already running there
        // blocks this one.
        if (RoomListManager.isTabRefreshing(1)) {
            return;
        }
        // The first flag is the pull flag and the second marks a full reload; loadMoreRooms passes
        // false for both.
        roomViewModel.applyFlags(isPullRefesh, true);
    }

    private void loadMoreRooms() {
        // Unlike requestRecommendRooms, this shows the network-unavailable notice instead of
        // returning without a word.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        if (RoomListManager.isTabRefreshing(1)) {
            return;
        }
        roomViewModel.applyFlags(false, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final RoomInfo2 room = (RoomInfo2) parent.getAdapter().getItem(position);
        if (null != room) {
            RoomJoinManager.dispatchJoin(this, new JoinRoom(room, 3));
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFramework) {
        if (!showNetworkUnavailableIfNeed() && !RoomListManager.isTabRefreshing(1)) {
            requestRecommendRooms(true);
        } else {
            // Posted so the indicator closes after this callback returns, whether the network is
            // down or a refresh is already running.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    roomListView.onRefreshComplete(roomAdapter.isEmpty());
                }
            });
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Loads more only when hasMore(1) is true.
        if (RoomListManager.hasMore(1)) {
            loadMoreRooms();
        }
    }
}
