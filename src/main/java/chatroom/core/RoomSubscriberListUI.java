/*
 * A paged list of a room's followers, loaded through a RoomFavoriteLoader for the room id passed
 * in the intent. onPreInitView reads the id, onInitView configures the pull-to-refresh list, and
 * onInitData creates the adapter and loader and starts the first load. The loader reports back
 * through onLoadFinished, which moves to the UI thread and merges the loader's current items into
 * the adapter. Tapping a row opens that user's home page.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import chatroom.core.adapter.VisitorListAdapter;
import chatroom.core.manager.RoomFavoriteLoader;
import chatroom.core.model.VisitorInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FriendHomeUI;

import java.util.ArrayList;

/**
 * 关注用户列表
 */

public class RoomSubscriberListUI extends BaseActivity implements
        AdapterView.OnItemClickListener,
        RoomFavoriteLoader.RefreshListener,
        OnRefreshListener {

    private int roomId;
    private PtrWithListView listView;
    private VisitorListAdapter adapter;
    private RoomFavoriteLoader subscriberModel;

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPreInitView() {
        // Defaults to 0 when the extra is absent.
        roomId = getIntent().getIntExtra("room_id", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_subscriber_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.chat_room_subscriber_list);

        listView = (PtrWithListView) findViewById(R.id.ptr_listview);
        listView.getListView().setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Page size 24 is set on the list view, which the load-more behaviour uses.
        listView.setPageSize(24);
        listView.setPullToRefreshEnabled(true);
        listView.setEmptyText(R.string.chat_room_subscriber_list_no_data_tip);
        listView.setEmptyViewEnabled(true);
    }

    @Override
    protected void onInitData() {
        adapter = new VisitorListAdapter(getContext(), new ArrayList<VisitorInfo>());
        listView.getListView().setAdapter(adapter);
        // This activity is the loader's RefreshListener, so onLoadFinished receives its results.
        subscriberModel = new RoomFavoriteLoader(roomId, this);
        loadData();
    }

    /**
     * 加载聊天室关注用户列表
     */
    private void loadData() {

        // A load starts only when the network is available and no load is running. Otherwise
        // nothing is requested, and the posted task just closes the refresh indicator using the
        // loader's current state.
        if (!showNetworkUnavailableIfNeed() && !subscriberModel.getLoading()) {
            subscriberModel.loadData(true, true);
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete(
                            subscriberModel.getTransactions().isEmpty(),
                            subscriberModel.getLoaded());
                }
            });
        }
    }

    private void loadMore() {
        // 加载更多数据.
        subscriberModel.loadData(false, false);
    }

    private void refreshList() {
        // On a reload the list is cleared first, so new items replace it. On load-more they are
        // appended.
        if (subscriberModel.getReload()) {
            adapter.getItems().clear();
        }

        adapter.getItems().addAll(subscriberModel.getTransactions());
        adapter.notifyDataSetChanged();

        // The empty view shows when the adapter holds no items after the merge.
        listView.onRefreshComplete(adapter.getItems().isEmpty(), subscriberModel.getLoaded());
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        loadData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        loadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VisitorInfo info = (VisitorInfo) adapter.getItem(position);
        // Rows without a VisitorInfo are ignored.
        if (info != null) {
            FriendHomeUI.start(getContext(), info.getUserId(),
                    21,
                    2,
                    RoomSubscriberListUI.class.getSimpleName());
        }
    }

    @Override
    public void onLoadFinished(boolean reload, boolean success) {
        // The callback may arrive off the UI thread, so the adapter update is posted there. Both
        // flags are ignored, and refreshList reads the loader instead.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }
}
