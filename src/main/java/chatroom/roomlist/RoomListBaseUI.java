/*
 * Shows one tab of a chat-room list in a pull-to-refresh list or grid that a subclass supplies,
 * with the tab picked by the loader id in the fragment arguments. Rooms are never fetched here.
 * loadRooms and loadMoreRooms only set flags on RoomListManager, and app messages registered in
 * onCreateView, mainly 40120017, make the fragment copy RoomListManager's stored list into the
 * adapter through reloadRoomData and applyRoomList. The loaderId field steers most branches.
 * Loader 1 gets the banner, the guide highlight, the empty and error headers, and its own-room
 * handling. Loader 13 is tied to location state, and loader 18 shows recommended rooms when its
 * list is empty. onCreate must run before onCreateView, because onCreateView reads loaderId.
 */
package chatroom.roomlist;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.roomlist.widget.BannerAdLayout;
import chatroom.roomlist.widget.RecommendRoomLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.function.Interval;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.OnTopInCenterPosCallback;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.IPullToRefreshLayout;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithGridView;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrClassicHeader;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrEmptyHeader;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrErrorHeader;

import common.location.LocationGuard;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.location.LocationListener2;
import common.location.LocationPermissions;
import common.location.LocationSwitchListener;
import common.location.LocationSwitchMonitor;
import common.util.AnalyticsEventQueue;
import common.util.NavBarUtils;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.BaseListAdapter;

import home.FrameworkUI;
import home.support.ScheduleCache;

import message.list.SessionManager;

import chatroom.roomlist.loader.FavoriteRoomsLoader;
import chatroom.roomlist.loader.BaseRoomListLoader2;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.roomlist.adapter.OnlineRoomGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zhy.com.highlight.HighLight;

/**
 * Subclasses supply the refresh layout, the adapter and the hide hook. Every other step, from
 * requesting data to showing it, is handled here and keyed on loaderId.
 */
public abstract class RoomListBaseUI extends BaseFragment implements AdapterView.OnItemClickListener,
        OnRefreshListener, LocationSwitchListener,FrameworkUI.TabReselectListener {

    /**
     * Read once in onCreate, with 1 as the default. It is matched against msg.arg1 for
     * list-refresh messages and picks which special behaviours apply.
     */
    private int loaderId;
    private IPullToRefreshLayout refreshLayout;

    /**
     * Called once in onCreateView before any header is attached. Only PtrWithGridView and
     * PtrWithListView results get headers, the loading view and scroll handling.
     */
    protected abstract IPullToRefreshLayout createRefreshLayout();

    /**
     * Called after the refresh layout is in place. Its item list is cleared and refilled in place
     * by reloadRoomData, so the same adapter instance stays bound for the life of the view.
     */
    protected abstract BaseListAdapter<RoomInfo2> createAdapter();

    /**
     * Runs each time the page stops being shown: on pause while not hidden, or when the fragment
     * becomes hidden.
     */
    protected abstract void onDeactivate();

    /**
     * Item clicks pass through clickInterval.check(), and a false result drops the click. This
     * keeps rapid repeat taps from starting several joins.
     */
    private Interval clickInterval = new Interval(1000);

    private View headerView;
    private BaseListAdapter<RoomInfo2> adapter;
    private PtrEmptyHeader emptyHeader;
    private PtrErrorHeader errorHeader;
    private View tabView;

    private LocationSwitchMonitor guideHelper;

    private LinearLayout emptyView;

    /**
     * Set only by updateBannerAd on the banner path. showGuideHighlight does nothing until it is
     * true.
     */
    private boolean guideShown;
    /**
     * Filled from message 40000044. updateBannerAd posts the current value back on that same
     * message, so a later banner update can re-show the guide for the room last received.
     */
    private RoomInfo2 guideRoom;
    private HighLight highLight;

    private BannerAdLayout bannerAd;

    private RecommendRoomLayout recommendLayout;

    /**
     * The listener is read on every scroll event, so it may be set or replaced at any time,
     * including after the view exists.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private ScrollListener scrollListener;

    /**
     * Registered in onCreateView. Each id here has a case in onHandleMessage, and ids not listed
     * are never delivered to this fragment.
     */
    private int[] messageIds = {
            40120017,
            40000033,
            40000041,
            40000044,
            40000045,
            40120236,
            40020001,
            40000019,
            40070017,
            40200041
    };

    /**
     * Every branch falls through to return false. The message is handled here without being
     * reported as consumed.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40120017: {
                // An arg1 of -1 addresses every loader, while any other value must match this tab.
                // A false payload only adds a toast before the same reload.
                if (msg.arg1 == loaderId || msg.arg1 == -1) {
                    if (!(boolean) msg.obj) {
                        showToast(R.string.renlalia_get_data_failed_toast);
                    }
                    System.out.println("CHAT_ROOM_REFRESH_ROOM_LIST");
                    reloadRoomData();
                }
            }
            break;
            case 40070017:
                // With false, updateRecommendState either hides the recommendation or, if the
                // favourites list is still empty, requests a fresh load.
                if (loaderId == 18) {
                    updateRecommendState(false);
                }
                break;
            case 40020001: {
                if (msg.arg1 == 0) {
                    loadRooms(true);
                }
            }
            break;
            case 40120236: {
                loadRooms(false);
            }
            break;
            case 40000033: {
                // 更新公告栏
                updateBannerAd(false);
            }
            break;
            case 40000041: {
                // Only the grid variant drops the banner header here. A list layout keeps its
                // header.
                if (refreshLayout instanceof PtrWithGridView) {
                    PtrWithGridView grid = (PtrWithGridView) refreshLayout;
                    if (headerView != null) {
                        grid.getGridView().removeHeaderView(headerView);
                    }
                }
            }
            break;
            case 40000044:
                guideRoom = (RoomInfo2) msg.obj;
                showGuideHighlight(guideRoom);
                break;
            case 40000019:
                // Reloads only for loader 13, when arg1 is 0, the 4 bit of arg2 is clear and
                // location is available. For example, arg2 = 6 has that bit set and is ignored.
                if (loaderId == 13 && msg.arg1 == 0 && (msg.arg2 & 4) == 0
                        && LocationPermissions.isLocationAvailable()) {
                    loadRooms(true);
                }
                break;
            case 40000045:
                dismissHighlight();
                break;
            case 40200041:
                if (loaderId == 18) {
                    loadRooms(true);
                }
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is expected to be set by whoever creates the fragment. A missing extra
        // falls back to loader 1.
        loaderId = bundle.getInt("extra_loader_id", 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ui_base_renlalia, container, false);
        emptyView = rootView.findViewById(R.id.ptr_with_list_view_location_empty_view);
        openLocationView = rootView.findViewById(R.id.ptr_with_list_view_location_open);
        // The clicked view is not used. The lambda only forwards to the location prompt.
        openLocationView.setOnClickListener(view -> openLocationSettings(view));
        recommendLayout = rootView.findViewById(R.id.recommend_room_layout);

        // Registration happens here rather than in onCreate. Messages therefore only reach the
        // fragment once its views exist for the handlers to touch.
        registerMessages(messageIds);
        refreshLayout = createRefreshLayout();
        headerView = inflater.inflate(R.layout.header_room_list_new, null);
        bannerAd = headerView.findViewById(R.id.room_list_header_banner_ad);
        tabView = headerView.findViewById(R.id.tab_view);
        // The same loader set is checked in updateTabOffset, so only these tabs show the header
        // tab strip and have it resized while pulling.
        switch (loaderId) {
            case 1:
            case 15:
            case 10:
            case 17:
            case 13:
            case 18:
                tabView.setVisibility(View.VISIBLE);
                break;
            default:
                tabView.setVisibility(View.GONE);
                break;
        }

        emptyHeader = new PtrEmptyHeader(getContext());
        emptyHeader.setTopMargin(220);
        errorHeader = new PtrErrorHeader(getContext());
        errorHeader.setOnReloadClickListener(() -> retryRefresh());
        errorHeader.setTopMargin(220);
        // The banner header is added first, so it is always header number one. addEmptyHeader and
        // addErrorHeader rely on that count being exactly 1.
        if (refreshLayout instanceof PtrWithGridView) {
            PtrWithGridView grid = (PtrWithGridView) refreshLayout;
            grid.getGridView().addHeaderView(headerView);
            grid.showLoadingView();
        }

        // Only the list variant tracks scroll distance and is sized to the screen. The grid
        // variant gets the header and loading view only.
        if (refreshLayout instanceof PtrWithListView) {
            PtrWithListView list = (PtrWithListView) refreshLayout;
            list.getListView().addHeaderView(headerView);
            list.showLoadingView();
            setupScrollListener(list);
            adjustListHeight(list);
        }

        // Inserting at index 0 draws the list beneath the root's other children, such as the
        // empty-location view and the recommend layout, so those can cover it.
        rootView.addView(refreshLayout.getLayout(), 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(this);

        adapter = createAdapter();
        View refreshView = refreshLayout.getRefreshableView();
        if (refreshView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) refreshView;
            absListView.setAdapter(adapter);
            // This grid adapter receives the loader id and gets no item-click listener from the
            // fragment. Every other adapter routes taps to onItemClick.
            if (adapter instanceof OnlineRoomGridAdapter) {
                OnlineRoomGridAdapter upgrade = (OnlineRoomGridAdapter) adapter;
                upgrade.setRoomType(loaderId);
            } else {
                absListView.setOnItemClickListener(this);
            }
        }

        // 加载数据
        loadRooms(false);
        updateBannerAd(true);
        // Posting defers showing whatever RoomListManager already holds until after onCreateView
        // returns, so the adapter and layout are fully attached first.
        getHandler().post(() -> reloadRoomDataLater());

        // Only loader 13 watches the location switch and waits for a location fix with a city
        // before reloading.
        if (loaderId == 13) {
            if (guideHelper == null) {// 初始化位置服务
                guideHelper = new LocationSwitchMonitor(getContext(), this);
            }
            if (gpsStateListener == null) {// gps开关状态监听器
                gpsStateListener = new LocationListener2() {
                    @Override
                    public void onLocationChanged(LocationInfo info) {
                        if (!TextUtils.isEmpty(LocationHelper.getInstance().getCity())) {
                            loadRooms(true);
                        }
                    }
                };
            }
            // The listener is attached only when no location is known yet and the named
            // transaction is not a repeat. onLocationSwitch uses the same name, so both paths
            // share one throttle.
            if (LocationHelper.getInstance().getLocationInfo() == null && !TransactionManager.newTransaction("gpsSwitchState_room", null, 15000, 120000, null).isRepeated()) {
                LocationHelper.getInstance().setListener(gpsStateListener);
            }
        }

        return rootView;
    }

    /**
     * When the network is down, showNetworkUnavailableIfNeed returns true and no load is
     * requested.
     */
    private void retryRefresh() {
        if (!showNetworkUnavailableIfNeed()) {
            loadRooms(true);
        }
    }

    /**
     * Only switching location on is handled. Switching it off leaves emptyView as it is until
     * updateEmptyView runs again.
     */
    @Override
    public void onLocationSwitch(boolean location) {
        if (location) {
            emptyView.setVisibility(View.GONE);
            if (!TransactionManager.newTransaction("gpsSwitchState_room", null, 15000, 120000, null).isRepeated()) {
                LocationHelper.getInstance().setListener(gpsStateListener);
            }
        }
    }

    private static void openLocationSettings(View view) {
        LocationGuard.getInstance().checkAndPrompt();
    }

    private void reloadRoomDataLater() {
        reloadRoomData();
    }

    private LocationListener2 gpsStateListener;

    private TextView openLocationView;

    /**
     * The list height is the screen height minus 74 dp, minus the navigation bar when there is
     * one. For example, on a 1920 px screen where 74 dp is 222 px and the bar is 126 px, the
     * height is 1920 − 222 − 126 = 1572 px.
     */
    private void adjustListHeight(PtrWithListView list) {
        if (getActivity() == null) {
            return;
        }
        int[] size = NavBarUtils.getScreenSize(getActivity());
        PtrFrameLayout.LayoutParams params = list.getListView().getLayoutParams();
        params.width = size[0];
        if (NavBarUtils.hasNavigationBar(getActivity())) {
            params.height = size[1] - ViewHelper.dp2px(getContext(), 74) - NavBarUtils.getNavigationBarHeight(getActivity());
        } else {
            params.height = size[1] - ViewHelper.dp2px(getContext(), 74);
        }
        list.getListView().setLayoutParams(params);
    }

    /**
     * Turns scroll callbacks into per-event pixel deltas of the first visible child's top and
     * forwards them to scrollListener.
     */
    private void setupScrollListener(PtrWithListView list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastFirstVisibleItem;
            int offset = 0;
            int dey = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 监听滚动量
                View firstView = view.getChildAt(0);
                if (firstView == null) {
                    return;
                }
                int top = firstView.getTop();
                // offset holds the first child's previous top. Moving to a later item resets it to
                // 0, and moving to an earlier one sets it to minus the new child's height, so the
                // delta stays roughly continuous across item changes.
                if (firstVisibleItem > lastFirstVisibleItem) {
                    offset = 0;
                } else if (firstVisibleItem < lastFirstVisibleItem) {
                    offset = -firstView.getHeight();
                }
                // Leaving item 0 takes the current top as the baseline, so that step reports no
                // jump.
                if (firstVisibleItem != 0 && lastFirstVisibleItem == 0) {
                    offset = top;
                }
                lastFirstVisibleItem = firstVisibleItem;
                // For example, on the same item with the top going from -40 to -70, dey = -70 −
                // (-40) = -30 is reported. An unchanged top reports nothing.
                if (offset != top) {
                    dey = top - offset;
                    offset = top;
                    if (scrollListener != null) {
                        scrollListener.onScrolled(dey);
                    }
                }

            }
        });
        // 添加监听
        if (list.getHeaderView() != null) {
            View header = list.getHeaderView();
            int tabOffset = ViewHelper.dp2px(getContext(), 54);
            // The pull header is assumed to be a PtrClassicHeader. Its height changes drive the
            // tab strip and list margin.
            PtrClassicHeader classicHeader = (PtrClassicHeader) header;
            classicHeader.setHeaderHeightChangeListener(height -> updateTabOffset(list, tabOffset, height));
        }
    }

    /**
     * Applies only to the loaders whose tab strip is visible. A height of 0 resets the margin. A
     * height up to tabOffset pushes the list down by that height and shrinks the tab, for example
     * tabOffset 162 and height 60 give a margin of 60 and a tab 102 tall. Anything larger, or
     * negative, hides the tab and uses tabOffset as the margin.
     */
    private void updateTabOffset(PtrWithListView list, int tabOffset, int height) {
        switch (loaderId) {
            case 1:
            case 15:
            case 10:
            case 17:
            case 13:
            case 18:
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
                if (height == 0) {
                    tabView.setVisibility(View.VISIBLE);
                    params.topMargin = 0;
                } else if (height > 0 && height <= tabOffset) {
                    params.topMargin = height;
                    tabView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    tabParams.height = tabOffset - height;
                    tabView.setLayoutParams(tabParams);
                } else {
                    tabView.setVisibility(View.GONE);
                    params.topMargin = tabOffset;
                }
                list.setLayoutParams(params);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments are covered by onHiddenChanged, so resume and pause only count while
        // not hidden. This keeps onPageShown and onPageHidden paired.
        if (!isHidden()) {
            onPageShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onPageHidden();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onPageHidden();
        } else {
            onPageShown();
        }
    }

    private void onPageHidden() {
        onDeactivate();
    }

    private void onPageShown() {
        // A request is sent only when the user-visible hint is set, but the empty view is
        // refreshed either way.
        if (getUserVisibleHint()) {
            loadRooms(false);
        }

        updateEmptyView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (guideHelper != null) {
            guideHelper.unregister();
        }
        // Clearing the field makes the next onCreateView build and attach a fresh listener.
        if (gpsStateListener != null) {
            LocationHelper.getInstance().removeListener(gpsStateListener);
            gpsStateListener = null;
        }
    }

    /**
     * Does nothing while this tab is already refreshing. Otherwise it marks a full reload, the
     * first flag being true here and false in loadMoreRooms, and passes autoRefresh through.
     */
    public void loadRooms(boolean autoRefresh) {
        if (RoomListManager.isTabRefreshing(loaderId)) {
            return;
        }
        RoomListManager.setTabFlags(loaderId, true, autoRefresh);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Old empty or error headers are removed first, so a new attempt starts without them.
        removeStatusHeaders();
        if (showNetworkUnavailableIfNeed()) {
            // While offline, the pull is ended through showRefreshError on the handler and no load
            // is requested.
            getHandler().post(() -> showRefreshError());
            return;
        }
        // Always posted once online, even when a refresh is already running.
        getHandler().post(() -> finishRefresh());
        if (RoomListManager.isTabRefreshing(loaderId)) {
            // A pull during a running refresh is closed at once without more-data, and only loader
            // 1 with no items gets the empty header.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.onRefreshComplete(false, false);
                    addEmptyHeader();
                }
            });
            return;
        }
        loadRooms(true);
    }

    private void showRefreshError() {
        // Loader 1 with no items shows the error header instead of the layout's own empty state,
        // so false is passed for empty there.
        if (loaderId == 1 && adapter.getItems().isEmpty()) {
            refreshLayout.onRefreshCompleteError(false, false);
            addErrorHeader();
        } else {
            refreshLayout.onRefreshCompleteError(adapter.getItems().isEmpty(), false);
        }
        updateEmptyView();
    }

    private void finishRefresh() {
        updateEmptyView();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate mLoadMoreDelegate) {
        loadMoreRooms();
    }

    /**
     * A load-more is ignored while offline or while the tab is already refreshing. Otherwise the
     * flags are set with both values false.
     */
    private void loadMoreRooms() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        if (RoomListManager.isTabRefreshing(loaderId)) {
            return;
        }
        RoomListManager.setTabFlags(loaderId, false, false);
    }

    @SuppressWarnings("unchecked")
    public void reloadRoomData() {
        // Does nothing before onCreateView has created the layout and adapter, so early messages
        // are harmless.
        if (refreshLayout != null && adapter != null) {
            adapter.getItems().clear();
            List<RoomInfo2> tempList;
            if (loaderId == 1) {
                tempList = new ArrayList<>();
                List<RoomInfo2> hot = RoomListManager.getRoomList(loaderId);
                // 当前在自己的直播间时，确保列表中包含该房间
                if (ChatRoomManager.isInRoom()
                        && ChatRoomManager.isOwner(MasterManager.getMasterId())
                        && ChatRoomManager.isLiveRoom()) {
                    // isNewRoom becomes true when any room in the list is owned by the current
                    // user. Only when none is does the current room get appended, which avoids
                    // listing it twice.
                    boolean isNewRoom = false;
                    int myMasterId = MasterManager.getMasterId();
                    for (int i = 0; i < hot.size(); i++) {
                        if (myMasterId == hot.get(i).getOwnerId()) {
                            isNewRoom = true;
                        }
                    }
                    if (!isNewRoom) {
                        hot.add(ChatRoomManager.getRoomInfo());
                    }
                }
                // Only loader 1 is re-ordered. Other loaders keep RoomListManager's order.
                tempList = sortRooms(hot);
            } else {
                tempList = RoomListManager.getRoomList(loaderId);
            }
            applyRoomList(tempList);
        }
    }

    /**
     * Sets how the refresh ends: offline gives an error, loader 1 with no items gives the empty or
     * error header, and loader 18 with no items shows recommendations. Every other case is a
     * normal complete with hasMore from RoomListManager.
     */
    private void applyRoomList(List<RoomInfo2> rooms) {
        adapter.getItems().addAll(rooms);
        adapter.notifyDataSetChanged();

        removeStatusHeaders();
        hideRecommend();
        if (!NetworkHelper.isConnected(getContext())) {
            if (loaderId == 1 && adapter.getItems().isEmpty()) {
                refreshLayout.onRefreshCompleteError(false, RoomListManager.hasMore(loaderId));
                addErrorHeader();
            } else {
                refreshLayout.onRefreshCompleteError(adapter.getItems().isEmpty(), RoomListManager.hasMore(loaderId));
            }
        } else {
            if (loaderId == 1 && adapter.getItems().isEmpty()) {
                refreshLayout.onRefreshComplete(false, RoomListManager.hasMore(loaderId));
                addEmptyHeader();
            } else {
                // updateRecommendState(true) ends the refresh itself when the favourites list is
                // empty, so no second onRefreshComplete is made here.
                if (loaderId == 18 && adapter.getItems().isEmpty()) {
                    updateRecommendState(true);
                } else {
                    refreshLayout.onRefreshComplete(adapter.getItems().isEmpty(), RoomListManager.hasMore(loaderId));
                }
            }
        }
        updateEmptyView();
    }

    /**
     * Ranks rooms for loader 1. The user's own room is 1, then room icon 1→2, 3→3, 4→4, 6→5, 2→6,
     * and any other icon is 7. For example, an icon 6 room owned by someone else ranks 5, ahead of
     * an icon 2 room at 6.
     */
    public int getRoomSortOrder(RoomInfo2 room) {
        int relationship = room.getRoomIcon();
        if (room.getOwnerId() == MasterManager.getMasterId()) {
            return 1;
        } else if (relationship == 1) {
            return 2;
        } else if (relationship == 3) {
            return 3;
        } else if (relationship == 4) {
            return 4;
        } else if (relationship == 6) {
            return 5;
        } else if (relationship == 2) {
            return 6;
        } else if (relationship == 0) {
            return 7;
        } else if (relationship == 5) {
            return 7;
        } else {
            return 7;
        }
    }

    private List<RoomInfo2> sortRooms(List<RoomInfo2> tempList) {
        // Sorts the given list in place. Collections.sort is stable, so rooms with equal rank keep
        // their incoming order, and the ranks stay within 1..7, so the subtraction cannot
        // overflow.
        Collections.sort(tempList, new Comparator<RoomInfo2>() {
            @Override
            public int compare(RoomInfo2 lhs, RoomInfo2 rhs) {
                return getRoomSortOrder(lhs) - getRoomSortOrder(rhs);
            }
        });

        return tempList;
    }


    private void addEmptyHeader() {
        // A header count of 1 means only the banner header is attached. At most one status header
        // is added, and the grid and list variants behave the same.
        if (loaderId == 1 && adapter.getItems().isEmpty()) {
            if (refreshLayout instanceof PtrWithGridView) {
                PtrWithGridView grid = (PtrWithGridView) refreshLayout;
                if (grid.getGridView().getHeaderViewCount() == 1) {
                    grid.getGridView().addHeaderView(emptyHeader);
                }
            } else if (refreshLayout instanceof PtrWithListView) {
                PtrWithListView list = (PtrWithListView) refreshLayout;
                if (list.getListView().getHeaderViewsCount() == 1) { // 头部添加了公告栏Layout，此处的数量为1
                    list.getListView().addHeaderView(emptyHeader);
                }
            }
        }
    }

    private void addErrorHeader() {
        if (loaderId == 1 && adapter.getItems().isEmpty()) {
            if (refreshLayout instanceof PtrWithGridView) {
                PtrWithGridView grid = (PtrWithGridView) refreshLayout;
                if (grid.getGridView().getHeaderViewCount() == 1) {
                    grid.getGridView().addHeaderView(errorHeader);
                    errorHeader.startErrorAnim();
                }
            } else if (refreshLayout instanceof PtrWithListView) {
                PtrWithListView list = (PtrWithListView) refreshLayout;
                if (list.getListView().getHeaderViewsCount() == 1) { // 头部添加了公告栏和Tab部分，此处的数量为1
                    list.getListView().addHeaderView(errorHeader);
                    errorHeader.startErrorAnim();
                }
            }
        }
    }

    /**
     * Only loader 1 ever adds these headers. Both are removed together and the error animation is
     * stopped, whichever header was showing.
     */
    private void removeStatusHeaders() {
        if (loaderId == 1) {
            if (refreshLayout instanceof PtrWithGridView) {
                PtrWithGridView grid = (PtrWithGridView) refreshLayout;
                grid.getGridView().removeHeaderView(errorHeader);
                grid.getGridView().removeHeaderView(emptyHeader);
                errorHeader.stopErrorAnim();
            } else if (refreshLayout instanceof PtrWithListView) {
                PtrWithListView list = (PtrWithListView) refreshLayout;
                list.getListView().removeHeaderView(errorHeader);
                list.getListView().removeHeaderView(emptyHeader);
                errorHeader.stopErrorAnim();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event is queued before any check, so dropped and throttled taps are counted too.
        AnalyticsEventQueue.addEvent(215);
        RoomInfo2 roomInfo = null;
        try {
            // With header views, the parent's adapter wraps the fragment's adapter and position
            // counts the headers. A failed cast is logged and the click dropped.
            roomInfo = (RoomInfo2) parent.getAdapter().getItem(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (!clickInterval.check()) {
            return;
        }
        onRoomClicked(roomInfo);
    }

    private void onRoomClicked(RoomInfo2 room) {
        // The check reads as room is null, or room is neither open nor random. Such taps only give
        // a toast, and only when the network is up.
        if (room == null || !room.isOpenNow() && !room.isRandomRoom()) {
            if (!showNetworkUnavailableIfNeed()) {
                showToast(R.string.chat_room_load_data);
            }
            return;
        }

        // The join itself is handed to the common thread.
        Dispatcher.runOnCommonThread(() -> enterRoom(room));
    }

    /**
     * Picks the tab code sent with the join. Random rooms get 23, icon 4 gets 24, icon 6 gets 25,
     * and the rest take toRoomTabType(loaderId). Loader 18 then overrides with 46 or 47, or 48 for
     * rooms with seats. A default tab type of 2 adds 100, so loader 1 with icon 1 becomes 103.
     */
    private void enterRoom(RoomInfo2 room) {
        int tab = -1;
        if (room.isRandomRoom()) {
            tab = 23;
        } else if (room.getRoomIcon() == 4) {
            tab = 24;
        } else if (room.getRoomIcon() == 6) {
            tab = 25;
        } else {
            tab = toRoomTabType(loaderId);
        }
        if (loaderId == 18) {
            if (room.getRoomIcon() == 4) {
                tab = 46;
            } else if (room.getRoomIcon() == 6) {
                tab = 47;
            } else if (room.getSeats() != null && !room.getSeats().isEmpty()) {
                tab = 48;
            }
        }
        if (RoomListManager.getDefaultTabType() == 2) {
            tab += 100;
        }
        // 这几个特殊房间ID改为请求随机房间
        if (room.getRoomId() != 2147000003L && room.getRoomId() != 2147000001L && room.getRoomId() != 2147000002L) {
            JoinRoom joinRoom = new JoinRoom(room, tab);
            RoomJoinManager.dispatchJoin(getBaseActivity(), joinRoom);
        } else {
            RoomJoinManager.joinRandomRoom((Activity) getBaseActivity(), 1, 23, 0);
        }
        dismissWaitingDialog();
    }

    protected int getLoaderId() {
        return loaderId;
    }

    /**
     * 列表滚动回顶部
     */
    @Override
    public void onTabReselected() {
        if (refreshLayout != null) {
            View refreshView = refreshLayout.getRefreshableView();
            if (refreshView instanceof AbsListView) {
                ((AbsListView) refreshView).setSelection(0);
            }
        }
    }

    /**
     * Unlisted loaders, 18 among them, return 0. In enterRoom loader 18 can replace that with its
     * own codes.
     */
    public static int toRoomTabType(int loaderId) {
        switch (loaderId) {
            case 1:
                return 3;
            case 2:
                return 16;
            case 3:
                return 17;
            case 4:
                return 14;
            case 9:
                return 15;
            case 10:
                return 18;
            case 11:
                return 19;
            case 12:
                return 20;
            case 13:
                return 22;
            case 14:
                return 21;
            case 15:
                return 27;
            case 16:
                return 28;
            case 17:
                return 36;
        }
        return 0;
    }


    /**
     * 更新轮播图
     */
    private void updateBannerAd(boolean doUpdate) {
        // The banner shows only for loader 1 when ScheduleCache allows it. The immediate 40000044
        // message comes back to this fragment and retries the guide with the stored room, which is
        // null and ignored until one has been received.
        if (loaderId == 1 && ScheduleCache.isEnabled()) {
            bannerAd.loadAds(doUpdate);
            guideShown = true;
            MessageProxy.sendMessageDelay(40000044, 0, guideRoom, 0L);
        } else {
            bannerAd.setVisibility(View.GONE);
        }
    }

    public int getCurrentLoaderId() {
        return loaderId;
    }

    private void showGuideHighlight(RoomInfo2 guideRoom) {
        try {
            if (refreshLayout instanceof PtrWithListView) {
                // The guide needs a list layout, a stored room, loader 1, a visible fragment and
                // guideShown. The anchor is the child whose tag equals the room id, and nothing is
                // shown if that row is not on screen.
                if (guideRoom != null && loaderId == 1 && isVisible() && guideShown && isVisible()) {
                    PtrWithListView list = (PtrWithListView) refreshLayout;
                    View view = list.findViewWithTag(guideRoom.getRoomId());
                    if (view != null) {
                        // The first-show setting is cleared before the highlight is built, so a
                        // failure below still counts as shown. Any exception while building is
                        // logged and swallowed.
                        UserSettings.setFirstShowRoomListGuide(false);
                        highLight = new HighLight(getContext())
                                .a(true)
                                .b(true)
                                .a(Color.parseColor("#99000000"))
                                .a(view, R.layout.view_room_list_guide, new OnTopInCenterPosCallback(0, 4), new zhy.com.highlight.c.b_2())
                                .a(R.id.frame_work_mask_icon, R.layout.view_room_list_guide_i_konw, new OnTopInCenterPosCallback(0, 0), new zhy.com.highlight.c.b_2())
                                .a(() -> openGuideRoom(guideRoom))
                                .a((target, anchorView, overlayView) -> onHighlightNext(target, anchorView, overlayView));
                        highLight.d();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tab 3 matches what toRoomTabType gives for loader 1, the only loader that shows the guide.
     */
    private void openGuideRoom(RoomInfo2 guideRoom) {
        if (guideRoom != null) {
            JoinRoom joinRoom = new JoinRoom(guideRoom, 3);
            RoomJoinManager.dispatchJoin((BaseActivity) getActivity(), joinRoom);
        }
    }

    /**
     * All three arguments are ignored. This calls the same highLight method that dismissHighlight
     * calls.
     */
    private void onHighlightNext(zhy.com.highlight.e.a_2 target, View anchorView, View overlayView) {
        highLight.e();
    }

    private void dismissHighlight() {
        // Guarded so a message arriving before any highlight was built, or after it ended, does
        // nothing.
        if (highLight != null && highLight.c() != null) {
            try {
                highLight.e();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateEmptyView() {
        // For loader 13 while visible: without location, the refresh is ended and emptyView is
        // shown. With location but no city yet, an auto-refresh starts. Every other path hides
        // emptyView.
        if (loaderId == 13 && isVisible()) {
            if (!LocationPermissions.isLocationAvailable()) {
                refreshLayout.onRefreshComplete(false, RoomListManager.hasMore(loaderId));
                emptyView.setVisibility(View.VISIBLE);
                return;
            } else {
                LocationInfo info = LocationHelper.getInstance().getLocationInfo();
                if (info == null || !info.hasCity()) {
                    refreshLayout.autoRefresh();
                }
            }
        }
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 控制是否显示推荐房间布局
     */
    public void updateRecommendState(boolean isLoading) {
        // For loader 18 while visible, the tab is expected to be a FavoriteRoomsLoader, and any
        // other type leaves the view unchanged.
        if (loaderId == 18 && isVisible()) {
            BaseRoomListLoader2 lazyLoader = RoomListManager.findTab(loaderId);
            if (!(lazyLoader instanceof FavoriteRoomsLoader)) {
                return;
            }
            FavoriteRoomsLoader favoriteRoomsLoader = (FavoriteRoomsLoader) lazyLoader;
            // Empty while loading ends the refresh and shows recommended rooms from the cached
            // group list, or asks SessionManager to load if nothing is cached yet. Empty when not
            // loading requests a fresh load. A non-empty list hides the recommendation.
            if (favoriteRoomsLoader.isRoomListEmpty() && isLoading) {
                refreshLayout.onRefreshComplete(false, RoomListManager.hasMore(loaderId));
                if (SessionManager.getCachedGroupList() == null) {
                    SessionManager.loadUserCard();
                } else {
                    recommendLayout.setRooms(SessionManager.getCachedGroupList());
                }
                recommendLayout.setVisibility(View.VISIBLE);
            } else if (favoriteRoomsLoader.isRoomListEmpty()) {
                loadRooms(true);
            } else {
                hideRecommend();
            }
        } else {
            hideRecommend();
        }
    }

    public void hideRecommend() {
        // The null check lets this run before onCreateView has found the layout.
        if (recommendLayout != null) {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * dy is the change in pixels of the first visible child's top. It is negative when the content
     * moves up.
     */
    public interface ScrollListener {
        void onScrolled(int dy);
    }
}
