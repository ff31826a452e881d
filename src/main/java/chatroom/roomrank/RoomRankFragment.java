/*
 * Shows one room rank list, picked by rank type and period, with the top three entries drawn in a
 * list header and the rest in the list. The data comes from a shared loader from RoomRankManager;
 * the fragment asks it to reload and rebuilds the views whenever the manager calls onLoadComplete
 * back. Refreshes start from a pull, from the rank-order message, or from becoming visible after a
 * network failure. An offline check, a busy-loader check and the loadingMore flag keep a second
 * load from starting while one is running. A spacer view below the header is pushed down by the
 * header's measured height.
 */
package chatroom.roomrank;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import chatroom.roomrank.adapter.RoomRankAdapter;
import chatroom.roomrank.loader.RoomRankPageLoader;
import chatroom.roomrank.manager.RoomRankManager;
import chatroom.roomrank.model.RoomRankInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDefaultFooterView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrClassicHeader;

import common.ui.BaseFragment;

import home.FrameworkUI;
import home.support.RankHeaderBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间列表榜的fragment
 */
public class RoomRankFragment extends BaseFragment implements RoomRankPageLoader.RankPageLoadListener, OnRefreshListener, FrameworkUI.TabReselectListener {

    private int rankType;
    private int periodType;

    private boolean loadingMore;
    /**
     * Starts true so the first updateList shows whatever the loader already holds; setHasData
     * replaces it after each load.
     */
    private boolean hasData = true;

    private PtrWithListView ptrListView;
    private RoomRankAdapter adapter;

    /**
     * Holds the id RoomRankOrderUI.finish sends when the rank type or city changes, so the list
     * reloads under the new order.
     */
    private int[] messageIds = new int[]{
            40120248,
    };

    private RoomRankPageLoader dataSource;

    private View fillingView;
    private View headerView;
    private int headerHeight;

    /**
     * Set when a refresh fails offline; onVisible reads it to retry once the network is back.
     */
    private boolean networkError = false;

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40120248:
                requestRefresh();
                break;
        }
        // Returns false after handling the message.
        return false;
    }


    public static RoomRankFragment newInstance(int rankType, int periodType) {
        Bundle args = new Bundle();
        args.putInt("extra_room_rank_type", rankType);
        args.putInt("extra_room_rank_period_type", periodType);
        RoomRankFragment fragment = new RoomRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the values that newInstance stored; a fragment built without those arguments has
        // no bundle to read.
        periodType = getArguments().getInt("extra_room_rank_period_type");
        rankType = getArguments().getInt("extra_room_rank_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_room_item, container, false);
        ptrListView = (PtrWithListView) view.findViewById(R.id.ptr_listview);
        ptrListView.setOnRefreshListener(this);

        fillingView = view.findViewById(R.id.view_filling);
        headerView = inflater.inflate(R.layout.header_rank_room, null);


        ptrListView.getListView().addHeaderView(headerView);

        if (ptrListView.getLoadMore() != null && ptrListView.getLoadMore().getFooterView() != null) {
            LoadMoreDefaultFooterView footerView = (LoadMoreDefaultFooterView) ptrListView.getLoadMore().getFooterView();
            footerView.setLoadFinishText(getString(R.string.cp_list_end));
        }

        // Must run after headerView is inflated, since it posts work to headerView and reads its
        // height there.
        setupHeaderOffset();

        //引用的数据源
        if (rankType == 1) {
            dataSource = RoomRankManager.getPrimaryRank(periodType);
        } else {
            dataSource = RoomRankManager.getSecondaryRank(periodType);
        }

        adapter = new RoomRankAdapter(getActivity(), new ArrayList<>());
        adapter.setRankType(rankType);
        ptrListView.getListView().setAdapter(adapter);
        // The listener key packs both types, e.g. rankType 1 and periodType 2 give 12;
        // onDestroyView must use the same key, and keys stay distinct only while periodType is 0
        // to 9.
        RoomRankManager.registerListener(this, rankType * 10 + periodType);
        ptrListView.showLoadingView();
        // Renders any items the loader already cached; fromRefresh is false, so an empty list
        // while online keeps the loading view instead of the empty state.
        updateList(false);
        //注册事件监听
        registerMessages(messageIds);
        requestRefresh();
        return view;
    }

    private void updateList(boolean fromRefresh) {
        List<RoomRankInfo> items;
        if (hasData) {
            items = dataSource.getItems();
        } else {
            items = new ArrayList<>();
        }

        // Copies the first three items, since subList is only a view backed by the loader's list;
        // with two items both go to the header and the list stays empty.
        ArrayList<RoomRankInfo> headItems = new ArrayList<>(items.size() > 3 ? items.subList(0, 3) : items);
        new RankHeaderBinder().bindRoomRank(headerView, headItems, rankType);
        //列表中不再包含头部已展示的前三名
        adapter.getItems().clear();
        // With five items, indexes 0 to 2 go to the header and 3 and 4 to the adapter.
        if (items.size() > 3) {
            adapter.getItems().addAll(items.subList(3, items.size()));
        }
        adapter.notifyDataSetChanged();
        // The loader's loaded flag is passed on to the refresh-complete calls.
        boolean noMoreData = dataSource.getLoaded();
        if (items.isEmpty()) {
            // An empty list while offline is shown as a network error and marks networkError so
            // onVisible can retry.
            if (!NetworkHelper.isConnected(getContext())) {
                networkError = true;
                ptrListView.onRefreshCompleteError(true, noMoreData);
                setWhiteBackground();
            } else if (fromRefresh) {
                ptrListView.onRefreshComplete(true, noMoreData);
                setWhiteBackground();
            }
        } else {
            ptrListView.onRefreshComplete(false, noMoreData);
            setTransparentBackground();
        }
        MessageProxy.sendEmptyMessage(40160017);
    }


    /**
     * 请求刷新数据
     */
    private void requestRefresh() {
        MessageProxy.sendEmptyMessage(40160017);
        // If showNetworkUnavailableIfNeed returns true, no load starts and the pull indicator is
        // closed with an error state.
        if (showNetworkUnavailableIfNeed()) {
            networkError = true;
            // The completion is posted to the handler rather than run inline, so it runs after the
            // current pull or message callback returns.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshCompleteError(dataSource.getItems().isEmpty(), dataSource.getLoaded());
                    setWhiteBackground();
                }
            });
            return;
        }
        // A load is already running, so the pull indicator is just closed; the running load still
        // ends in onLoadComplete.
        if (dataSource.getLoading()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete(dataSource.getItems().isEmpty(), dataSource.getLoaded());
                    setWhiteBackground();
                }
            });
            return;
        }
        dataSource.loadData(true, true);
    }

    public void setTransparentBackground() {
        ptrListView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
    }

    public void setWhiteBackground() {
        ptrListView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.white));
    }


    private void loadMoreData() {
        dataSource.loadData(false, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RoomRankManager.unregisterListener(rankType * 10 + periodType);
    }

    @Override
    public void onLoadComplete(boolean hasData, boolean loadingMore, int rankType, List<RoomRankInfo> rankList) {
        // loadingMore is set at once on the calling thread; the view work is sent to the UI
        // thread.
        setLoadingMore(loadingMore);
        Dispatcher.runOnUiThread(() -> setHasData(hasData));
    }

    private void setHasData(boolean hasData) {
        if (hasData) {
            // The empty text depends on whether the load reported data before the list is rebuilt.
            ptrListView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
        } else {
            ptrListView.setEmptyText(cn.velmeria.lmkit.R.string.ptr_no_data_tips);
        }
        this.hasData = hasData;
        // fromRefresh is true here, so an empty result while online now shows the empty state
        // instead of the loading view.
        updateList(true);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        requestRefresh();
    }

    /**
     * 之前因无网络失败时，网络恢复后重新刷新
     */
    @Override
    public void onVisible() {
        // Retries only when the last failure was offline and the device is connected again; the
        // flag is cleared first.
        if (networkError) {
            if (NetworkHelper.isConnected(getContext())) {
                networkError = false;
                requestRefresh();
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Skips the request while the last onLoadComplete reported a load-more still running.
        if (!loadingMore) {
            loadMoreData();
        }
    }

    @Override
    public void onTabReselected() {
        if (ptrListView != null) {
            // Scrolls to the top only when the list adapter is not empty.
            if (!ptrListView.getListView().getAdapter().isEmpty()) {
                ptrListView.getListView().setSelection(0);
            }
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }


    /**
     * 计算排名数据的偏移量
     */
    private void setupHeaderOffset() {
        // Posted so the height is read after the header has been measured; before layout the
        // measured height is 0.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerView.getMeasuredHeight();
                // The cast needs fillingView to sit inside a RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                lp.setMargins(0, headerHeight, 0, 0);
                fillingView.setLayoutParams(lp);
            }
        });
        if (ptrListView.getHeaderView() != null) {
            PtrClassicHeader header = (PtrClassicHeader) ptrListView.getHeaderView();
            header.setHeaderHeightChangeListener(new PtrClassicHeader.OnHeaderHeightChangeListener() {
                @Override
                public void onHeightChange(int height) {
                    // The spacer follows the pull header, e.g. a 300 px list header and an 80 px
                    // pull give a top margin of 380.
                    int margin = height + headerHeight;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                    lp.setMargins(0, margin, 0, 0);
                    fillingView.setLayoutParams(lp);
                }
            });
        }
    }
}
