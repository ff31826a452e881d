/*
 * Shows one room list tab, chosen by the loader id in the fragment arguments, as a pull-to-refresh
 * list that reads its rows from the RoomListManager cache. A refresh starts when requestRoomList
 * or loadMoreRooms sets tab flags on RoomListManager. Results come back as broadcast messages,
 * which onHandleMessage turns into adapter reloads and onRefreshComplete calls. The visibility
 * callbacks (first visible, visible, resume, unhidden) start a non-pull refresh only while
 * getUserVisibleHint is true. The refreshRequested flag links each request to its result, so a
 * full refresh scrolls back to the top and a load-more keeps the scroll position.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import chatroom.core.adapter.RoomListAdapter;
import chatroom.core.manager.RoomSettingManager;
import chatroom.core.model.RoomInfo2;
import chatroom.roomlist.manage.RoomListManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseFragment;

import home.FrameworkUI;

public class RankingListUI extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener,
        FrameworkUI.TabReselectListener {

    private PtrWithListView pullRefreshList;
    private RoomListAdapter roomAdapter;

    /**
     * Selects which RoomListManager list this tab reads and which result messages it accepts; it
     * is 8 when the argument is absent.
     */
    private int loaderId;
    /**
     * Set to true by requestRoomList and to false by loadMoreRooms; updateRoomList reads it to
     * decide whether to jump back to the first row.
     */
    private boolean refreshRequested;

    /**
     * Registered in onCreateView, so the handler below sees these messages only after the view
     * exists.
     */
    private int[] messageIds = {
            40120017,
            40120048,
            40020001,
            40120059,
            40120237
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40020001:
                if (msg.arg1 == 0) {
                    requestRoomList(true);
                }
                break;
            case 40120017: // 房间列表更新
                // Result messages carry the loader id in arg1, so results for other tabs are
                // ignored. obj is the success flag, and the cached list is still shown after a
                // failure.
                if (msg.arg1 == loaderId) {
                    if (!(Boolean) msg.obj) {
                        showToast(R.string.chat_room_get_room_list_failed);
                    }
                    updateRoomList();
                }
                break;
            case 40120048:
                requestRoomList(true);
                break;
            case 40120059:
                // Redraws the current rows without reloading them from the manager, then closes
                // the refresh indicator.
                roomAdapter.notifyDataSetChanged();
                pullRefreshList.onRefreshComplete(roomAdapter.isEmpty(), RoomListManager.hasMore(loaderId));
                break;
            case 40120237:
                // RankingRoomOrderUI.finish sends this when the order settings change; only the
                // tab the user is looking at fetches again.
                if (getUserVisibleHint()) {
                    requestRoomList(false);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderId = getArguments().getInt("extra_loader_id", 8);
        roomAdapter = new RoomListAdapter(getActivity(), 3);
        // Fills the adapter from the cache so the list has rows before the first network result
        // arrives.
        roomAdapter.getItems().addAll(RoomListManager.getRoomList(loaderId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logEvent("onCreateView()");
        View rootView = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        pullRefreshList = rootView.findViewById(R.id.ptr_listview);
        pullRefreshList.setEmptyText(R.string.chat_room_no_rooms);
        pullRefreshList.getListView().setAdapter(roomAdapter);
        pullRefreshList.getListView().setOnItemClickListener(this);
        pullRefreshList.setOnRefreshListener(this);
        registerMessages(messageIds);
        if (getUserVisibleHint()) {
            reloadRoomList();
        }
        // Runs whether or not the tab is visible; the loading view shown next is closed by
        // onRefreshComplete when a result message arrives.
        requestRoomList(false);
        pullRefreshList.showLoadingView();
        return rootView;
    }

    private void reloadRoomList() {
        logEvent("initData()");
        roomAdapter.getItems().clear();
        roomAdapter.getItems().addAll(RoomListManager.getRoomList(loaderId));
        roomAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFirstVisible() {
        logEvent("onFirstShowOnViewPager()");
        reloadRoomList();
    }

    @Override
    public void onVisible() {
        logEvent("onShowOnViewPager()");
        refreshWhenVisible();
    }

    @Override
    public void onInvisible() {
        stopAutoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        logEvent("onResume()");
        // A hidden fragment still gets onResume and onPause, so those paths skip it here and leave
        // it to onHiddenChanged.
        if (!isHidden()) {
            refreshWhenVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logEvent("onPause()");
        if (!isHidden()) {
            stopAutoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logEvent("onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logEvent("onDestroyView()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logEvent(String.format("onHiddenChanged(%s)", String.valueOf(hidden)));
        if (hidden) {
            stopAutoRefresh();
        } else {
            refreshWhenVisible();
        }
    }

    private void refreshWhenVisible() {
        if (getUserVisibleHint()) {
            RoomSettingManager.resetEmptyRoomType();
            requestRoomList(false);
        }
    }

    private void logEvent(String msg) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RoomInfo2 room = (RoomInfo2) parent.getAdapter().getItem(position);
        // The item is read before the network check; rows with a null room or an empty name do not
        // open the offline room screen.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        if (null != room && !TextUtils.isEmpty(room.getName())) {
            RoomOfflineInfoUI.start(getActivity(), (int) room.getRoomId());
        }
    }

    private void requestRoomList(boolean isPullRefresh) {
        // Returns without a word when there is no signed-in master id or no connection, and
        // refreshRequested then keeps its old value.
        if (MasterManager.getMasterId() <= 0 || !NetworkHelper.isConnected(getActivity())) {
            return;
        }
        this.refreshRequested = true;
        // The second flag marks a full reload; the third passes whether the request came from a
        // pull gesture.
        RoomListManager.setTabFlags(loaderId, true, isPullRefresh);
    }

    private void loadMoreRooms() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        // Clearing the flag keeps the scroll position when updateRoomList shows the appended rows.
        this.refreshRequested = false;
        RoomListManager.setTabFlags(loaderId, false, true);
    }

    private void updateRoomList() {
        roomAdapter.getItems().clear();
        roomAdapter.getItems().addAll(RoomListManager.getRoomList(loaderId));
        roomAdapter.notifyDataSetChanged();
        // Jumps to the top only after a full refresh, and only when list 1 of RoomListManager is
        // not empty.
        if (refreshRequested && RoomListManager.getRoomList(1).size() != 0) {
            pullRefreshList.getListView().setSelection(0);
        }
        // hasMore tells the widget whether to keep offering load-more for this loader.
        pullRefreshList.onRefreshComplete(roomAdapter.isEmpty(), RoomListManager.hasMore(loaderId));
    }

    private void stopAutoRefresh() {
    }

    @Override
    public void onTabReselected() {
        // The null check covers a reselect that arrives before onCreateView has built the list.
        if (null != pullRefreshList && !pullRefreshList.getListView().getAdapter().isEmpty()) {
            pullRefreshList.getListView().setSelection(0);
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFramework) {
        if (showNetworkUnavailableIfNeed()) {
            // Posted instead of called directly, so the pull indicator closes after this refresh
            // callback has returned.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    pullRefreshList.onRefreshComplete(roomAdapter.isEmpty());
                }
            });
            return;
        }
        requestRoomList(true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadMoreRooms();
    }

}
