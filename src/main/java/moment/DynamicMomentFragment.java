/*
 * Shows one loader's moment feed in a pull-to-refresh list, with a header holding topic and
 * latest-picture grids, a recording and upload bar, a subscribe-user panel for an empty feed, and
 * location prompts. Loads start through MomentTypeManager.applyFlags, and results come back as
 * messages registered in onCreateView and handled in onHandleMessage. Most handlers call
 * updateData or reloadList, which copy MomentTypeManager's items for loaderId into the adapter.
 * Scroll callbacks drive GIF and video autoplay and report offset deltas to a
 * ScrollOffsetListener. Headers, footer, status views and location work all branch on loaderId, so
 * it must be read in onCreate before any view is built.
 */
package moment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;
import api.request.UiThreadCallback;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DataUtils;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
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
import common.prefs.RedDotSettings;
import common.prefs.UserSettings;
import common.ui.BaseFragment;
import common.widget.WrapHeightGridView;

import booter.AppBootstrap;

import home.FrameworkUI;
import home.adapter.MomentPicAdapter;
import home.support.RankLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import message.data.RecommendRoomInfo;

import moment.adapter.MomentListAdapter;
import moment.adapter.TopicNewAdapter1;
import moment.data.MomentManager;
import moment.data.MomentTypeManager;
import moment.data.MomentUtils;
import moment.data.AudioPlayerManager;
import moment.data.MomentMediaUtils;
import moment.feed.image.GifPlayer;
import moment.loader.NearbyMomentLoader200;
import moment.manager.MomentPlayRecordHelper;
import moment.model.IdKey;
import moment.model.MomentInfo;
import moment.model.TopicInfo;
import moment.ui.MomentDetailsNewUI;
import moment.video.YwVideoPlayer;
import moment.widget.MomentContentLayout;
import moment.widget.RecommendSubscribeLayout;
import moment.widget.TopicGridView;

/**
 * 动态
 */
public class DynamicMomentFragment extends BaseFragment implements AbsListView.OnScrollListener,
        OnRefreshListener, LocationSwitchListener, FrameworkUI.TabReselectListener {
    private static final String TAG = "DynamicMomentFragment";
    /**
     * Key read from both the arguments and the saved-instance bundle in onCreate, so a saved value
     * overrides the argument.
     */
    private static final String EXTRA_LOADER_ID = "extra_loader_id";

    /**
     * initViews hooks the refresh header to adjustListTopMargin, which changes this view's height
     * and visibility as the pull-to-refresh header grows.
     */
    private View tabView; // 头部分隔使用

    /**
     * Defaults to 1 when the argument is absent. Code compares it with 1, 5, 7, 8, 12, 13 and the
     * nearby loader's type to choose headers, footer, placeholder and location behaviour.
     */
    private int loaderId;
    private PtrWithListView listView;
    private TopicGridView topicGrid;
    private WrapHeightGridView latestGrid;
    private View topicContainer;
    private View latestContainer;
    private MomentListAdapter momentAdapter;
    private MomentPicAdapter picAdapter;
    private TopicNewAdapter1 topicAdapter;
    private LocationSwitchMonitor locationHelper;
    private LocationListener2 locationListener;
    private LinearLayout locationEmptyView;
    private TextView locationOpenView;
    private RecommendSubscribeLayout subscribeLayout;

    private View recordPlayerView;
    private View uploadView;//上传内容选项
    private boolean reloadSuccess;//定制的刷新结果；

    /**
     * Together with scrollOffset, this keeps state between onScroll calls so each call reports
     * only the change since the last one.
     */
    private int lastFirstVisible;
    /**
     * Starts at 3 until the first onScroll call sets it. It is passed to the autoplay helpers as
     * the number of visible rows to consider.
     */
    private int visibleCount = 3;
    /**
     * Set to the current time whenever the latest-picture grid gets new content in
     * onHandleMessage.
     */
    private long lastLatestUpdate = 0;
    /**
     * Stops updateData from inserting the -999 placeholder twice. loadMoments clears it when
     * recommend users are refreshed, so a later updateData can insert it again.
     */
    private boolean placeholderInserted = false; // 标记是否已经插入占位
    private int scrollOffset = 0;

    private PtrEmptyHeader emptyHeader;
    private PtrErrorHeader errorHeader;

    /**
     * updateData and the 40030035 handler schedule an image refresh only while this is true, so
     * nothing autoplays in a paused fragment.
     */
    private boolean resumed; // 是否在前台

    // 滚动监听
    private ScrollOffsetListener scrollOffsetListener;

    /**
     * Passed to registerMessages in onCreateView. onHandleMessage switches on these ids.
     */
    private int[] messageIds = {40200001, 40200002, 40200004, 40200008, 40200009, 40200007, 40200015, 40200016,
            40200003, 40200014, 40200022, 40200025, 40200026, 40200027, 40200030, 40200034, 40200060, 40200031,
            40200032, 40200033, 40200041, 40030035, 40000019, 40200043, 40200045, 40200053, 40200054, 40200055,
            40200056};

    /**
     * Puts loaderId into the arguments. onCreate calls getInt on getArguments() without a null
     * check, so the fragment must have arguments, which this factory provides.
     */
    public static DynamicMomentFragment newInstance(int loaderId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_LOADER_ID, loaderId);
        DynamicMomentFragment fragment = new DynamicMomentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Falls back to 1 when the key is missing. A saved instance state then replaces it with
        // the value saved before.
        loaderId = bundle.getInt(EXTRA_LOADER_ID, 1);
        if (savedInstanceState != null) {
            loaderId = savedInstanceState.getInt(EXTRA_LOADER_ID, loaderId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.ui_discover_moment, container, false);
        bindViews(layout);
        initViews(layout, inflater);  // 添加recommendHeader
        // Must run after initViews, because it attaches adapters to topicGrid, latestGrid and
        // listView, which initViews and createRecommendHeader assign.
        initAdapters();
        registerMessages(messageIds);
        listView.getListView().setAdapter(momentAdapter);
        // When a row goes to the ListView's recycle heap, its video player is released so a reused
        // row does not carry on the old playback.
        listView.getListView().setRecyclerListener(view -> {
            releaseRecycledVideo(view);
        });
        return layout;

    }

    /**
     * Follows content container, then current layout, then video view. A null at any step leaves
     * the row untouched.
     */
    private static void releaseRecycledVideo(View view) {
        final MomentContentLayout momentContentLayout = (MomentContentLayout) view.findViewById(R.id.content_container);
        if (momentContentLayout != null && momentContentLayout.getCurrentLayout() != null) {
            final YwVideoPlayer videoView =
                    (YwVideoPlayer) momentContentLayout.getCurrentLayout().findViewById(R.id.video_view);
            if (videoView != null) {
                videoView.release();
            }
        }
    }

    /**
     * The listener may stay null. onScroll checks for null before reporting a delta.
     */
    public void setScrollOffsetListener(DynamicMomentFragment.ScrollOffsetListener listener){
        this.scrollOffsetListener=listener;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading view is shown before loadData so it covers the list until the first result
        // or error reaches the list view.
        listView.showLoadingView();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The image refresh runs on each resume. onShowPage runs only if the fragment isn't
        // hidden, because hidden fragments in a show/hide container are resumed too.
        scheduleImageRefresh();
        if (!isHidden()) {
            onShowPage();
        }
    }

    public void scheduleImageRefresh() {
        // Delayed 600 ms on the fragment's handler so the list has laid out its rows before
        // autoplay inspects them.
        getHandler().postDelayed(this::refreshImageLoading, 600);
    }

    private void refreshImageLoading() {
        // 刷新当前时刻的GIF动图和视频播放状态
        if (listView != null) {
            MomentMediaUtils.autoPlayGifInList(listView.getListView(), visibleCount);
            MomentMediaUtils.autoPlayVideoInList(listView.getListView(), visibleCount);
        }
    }

    /**
     * Does the same GIF and video pass as refreshImageLoading, but right away instead of after the
     * delay.
     */
    public void refreshImages() {
        if (listView != null) {
            MomentMediaUtils.autoPlayGifInList(listView.getListView(), visibleCount);
            MomentMediaUtils.autoPlayVideoInList(listView.getListView(), visibleCount);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Mirrors onResume: the hide hook runs only when the page is actually showing.
        if (!isHidden()) {
            onHidePage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Whenever this fragment becomes the visible page for loader 5 while the red-dot flag is
        // set, the feed reloads from the start. The activity check skips calls made before the
        // fragment is attached.
        if (getUserVisibleHint() && loaderId == 5 && getActivity() != null) {
            if (RedDotSettings.isMomentFriend()) {
                // 加载数据
                loadMoments(true);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHidePage();
        } else {
            onShowPage();
        }
    }

    private void onHidePage() {
    }

    private void onShowPage() {
        updateFooterState();
    }

    public void setFlag(boolean flag) {
        // The flag is a static field on MomentUtils, so it is shared by every instance of this
        // fragment. isRecommendShown and loadData read it.
        MomentUtils.pickerActive = flag;
    }

    public boolean isRecommendShown() {
        // True only when all three hold. For example, loader 7 with the flag set still returns
        // false.
        return MomentUtils.pickerActive && loaderId == 5 && RedDotSettings.isMomentFriend();
    }

    @Override
    public void releaseResources(boolean force) {
        // The parent release is called with false, then Fresco's bitmap memory cache is cleared.
        super.releaseResources(false);
        FrescoHelper.clearBitmapCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationHelper != null) {
            // The monitor and listener are nulled after unregistering so a rebuilt view makes new
            // ones in initLocation, and the LocationHelper singleton no longer holds a listener
            // that refers to this fragment.
            locationHelper.unregister();
            locationHelper = null;
        }
        if (locationListener != null) {
            LocationHelper.getInstance().removeListener(locationListener);
            locationListener = null;
        }
        if (topicGrid != null) {
            // Detaches the topic adapter from the grid of the destroyed view.
            topicGrid.setAdapter(null);
        }
    }

    private void bindViews(View root) {
        locationEmptyView = (LinearLayout) root.findViewById(R.id.ptr_with_list_view_location_empty_view);
        locationOpenView = (TextView) root.findViewById(R.id.ptr_with_list_view_location_open);
        // The open-location button routes to LocationGuard, which checks location settings and
        // prompts.
        locationOpenView.setOnClickListener(v -> onLocationSettingsClick(v));

        subscribeLayout = (RecommendSubscribeLayout) root.findViewById(R.id.recommend_subscribe_user_layout);

    }

    private static void onLocationSettingsClick(View view) {
        LocationGuard.getInstance().checkAndPrompt();
    }

    private void initAdapters() {
        momentAdapter = new MomentListAdapter(getContext());
        picAdapter = new MomentPicAdapter(getContext());
        topicAdapter = new TopicNewAdapter1(getActivity(), new ArrayList<TopicInfo>());
        // The view mode is the loader id itself, so the adapter lays out rows per loader.
        momentAdapter.setViewMode(loaderId);
        momentAdapter.setActionListener(new MomentListAdapter.MomentActionListener() {
            @Override
            public void onMomentEdit(MomentInfo info) {
                MomentPlayRecordHelper.getInstance().play(info);
            }
            @Override
            public void onMomentRemove(MomentInfo info) {
                MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(info));
            }
        });
        topicGrid.setAdapter(topicAdapter);
        latestGrid.setAdapter(picAdapter);
        listView.setOnScrollListener(this);
    }

    private void loadData() {
        initLocation();
        // Shows whatever MomentTypeManager already has cached before any network request. Status
        // feedback only applies to loader 5, because needToast is loaderId == 5.
        updateData(loaderId == 5, reloadSuccess);
        requestTopics();
        loadTopicRecommend();

        // A full reload is forced for loaders 12 and 13 or when the recommend flag is on. For
        // example, loader 5 with pickerActive and the red dot both true loads from the start and
        // clears the static flag, so the next loadData for loader 5 does not force it again.
        if (loaderId == 12 || loaderId == 13 || isRecommendShown()) {
            if (loaderId == 5) {
                MomentUtils.pickerActive = false;
            }
            loadMoments(true);
        } else {
          loadMoments(false);
        }
    }

    public void updateData(boolean needToast, boolean reloadSuccess) {
        // Status headers and the subscribe panel are cleared first. The branches below add back
        // only the one that fits the new state.
        removeStatusHeaders();
        hideSubscribe();
        List<MomentInfo> list = MomentTypeManager.getItems(loaderId);
        AppLogger.e(TAG,"updateData reloadSuccess is "+reloadSuccess+", mLoaderID = "+loaderId);
        if (list != null) {

            List<RecommendRoomInfo> recommendRooms = MomentManager.getRecommendMoments();
            // 数据量足够时插入推荐用户占位(-999)
            if (list.size() > 6 && recommendRooms != null && !recommendRooms.isEmpty()
                    && !placeholderInserted && UserSettings.isMessageRecommendMomentState()
                    && ((!AppBootstrap.autoLoginEnabled && loaderId == 1)
                    || (AppBootstrap.autoLoginEnabled && loaderId == 7))
                    && list.get(5).getType() != -999) {
                MomentInfo userRecommend = new MomentInfo();
                userRecommend.setType(-999);
                list.add(5, userRecommend);
                placeholderInserted = true;
            }
            // The adapter's list is replaced wholesale, so the adapter shows exactly the manager's
            // items plus any placeholder.
            momentAdapter.getItems().clear();
            momentAdapter.getItems().addAll(list);
            momentAdapter.notifyDataSetChanged();
            if (resumed && listView != null) {
                scheduleImageRefresh();
            }
        }
        // Offline with nothing to show: loader 7 adds the error header instead of a full-screen
        // error. Other loaders report an error along with the loader's lock state.
        if (!NetworkHelper.isConnected(getContext()) && momentAdapter.isEmpty()) {
            if (loaderId == 7 && momentAdapter.getItems().isEmpty()) {
                listView.onRefreshCompleteError(false, false);
                addErrorHeader();
            } else {
                listView.onRefreshCompleteError(true, MomentTypeManager.isLocked(loaderId));
            }
        } else if (needToast) {
            if ((loaderId == 7) && this.momentAdapter.getItems().isEmpty()) {
                listView.onRefreshComplete(false, MomentTypeManager.isLocked(loaderId));
                addEmptyHeader();
            } else if (loaderId == 5 && this.momentAdapter.getItems().isEmpty()) {
                // 列表为空时显示推荐订阅用户
                showSubscribeLayout(true);
            } else {
                listView.onRefreshComplete(momentAdapter.isEmpty(), MomentTypeManager.isLocked(loaderId));
            }
        }
        if (needToast) {
            updateFooterState();
        }
    }

    /**
     * Sends 40200057 first, then refills the adapter from the manager. Unlike updateData, it adds
     * no placeholder and touches neither refresh state nor status headers.
     */
    private void reloadList() {
        MessageProxy.sendEmptyMessage(40200057);
        momentAdapter.getItems().clear();
        momentAdapter.getItems().addAll(MomentTypeManager.getItems(loaderId));
        momentAdapter.notifyDataSetChanged();
    }

    public void reloadMoments() {
        scheduleImageRefresh();
    }

    /**
     * Only loader 7 has the latest-picture grid. The 40200031 handler reads RankLoader's latest
     * moments into that grid.
     */
    private void loadTopicRecommend() {
        if (loaderId == 7) {
            RankLoader.getInstance().refreshLatestMoments(true);
        }
    }

    private void requestTopics() {
        if (loaderId == 7) {
            // The result goes to topicCallback through a UiThreadCallback wrapper.
            MomentApi.getRecommendTopic(new UiThreadCallback<>(topicCallback, true));
        }
    }

    /**
     * Shows at most three topics. For example, five topics become the first three through
     * subList(0, 3), and two topics are shown as is. Null or empty data hides the whole topic
     * container.
     */
    CompletionCallback<List<TopicInfo>> topicCallback = new CompletionCallback<List<TopicInfo>>() {
        @Override
        public void onCompleted(ApiResult2<List<TopicInfo>> result) {
            List<TopicInfo> data = result.getData();
            if (data != null && data.size() > 0) {
                if (data.size() > 2) {
                    List<TopicInfo> items = data.subList(0, 3);
                    topicAdapter.getItems().clear();
                    topicAdapter.getItems().addAll(items);
                    topicAdapter.notifyDataSetChanged();
                } else {
                    topicAdapter.getItems().clear();
                    topicAdapter.getItems().addAll(data);
                    topicAdapter.notifyDataSetChanged();
                }
                topicContainer.setVisibility(View.VISIBLE);
            } else {
                topicContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Offline, this reports the error and returns without starting a request. Online, a request
     * starts only when the manager is not already active for this loader, so a call during a
     * running load is dropped. Results come back through the 40200022 handler, which calls
     * updateData(true, ...).
     */
    private void loadMoments(boolean fromStart) {
        removeStatusHeaders();
        updateFooterState();
        if (!NetworkHelper.isConnected(AppUtils.getContext())) {
            AppLogger.i(TAG, "com from gain coin");

            if (loaderId == 7 && momentAdapter.getItems().isEmpty()) {
                listView.onRefreshCompleteError(false, false);
                addErrorHeader();
            } else {
                listView.onRefreshCompleteError(momentAdapter.getItems().isEmpty(), false);
            }
            return;
        }
        if (!MomentTypeManager.isActive(loaderId)) {
            // These are the same two loader conditions under which updateData may insert the
            // placeholder. Refreshing recommend users here and clearing the flag lets the next
            // updateData insert it again.
            if ((!AppBootstrap.autoLoginEnabled && loaderId == 1)
                    || (AppBootstrap.autoLoginEnabled && loaderId == 7)) {
                // 刷新推荐用户，允许重新插入占位
                MomentManager.refreshRecommendUser();
                placeholderInserted = false;
            }
            MomentTypeManager.applyFlags(loaderId, true, fromStart);
        }
    }

    public void showSubscribeLayout(boolean flag) {
        // The panel is shown at once and filled when the subscribe-user request returns. Any other
        // loader, or a fragment that isn't visible, just hides it.
        if (flag && loaderId == 5 && isVisible()) {
            MomentApi.getSubscribeUserList(result -> onSubscribeLoaded(result));
            subscribeLayout.setVisibility(View.VISIBLE);
        } else {
            hideSubscribe();
        }
    }

    /**
     * The data is cast without a check to a list of IdKey. Only a successful, non-empty result is
     * shown, and it is posted to the UI thread through Dispatcher because this callback is not
     * wrapped for the UI thread.
     */
    private void onSubscribeLoaded(ApiResult2 result) {
        if (result.isSuccess()) {
            final List<IdKey> userRooms = (List<IdKey>) result.getData();
            if (userRooms != null && userRooms.size() > 0) {
                Dispatcher.runOnUiThread(() -> showSubscribeList(userRooms));
            }
        }
    }

    private void showSubscribeList(List<IdKey> userRooms) {
        subscribeLayout.setUsers(userRooms);
    }

    public void hideSubscribe() {
        subscribeLayout.setVisibility(View.GONE);
    }

    private void initLocation() {
        // Location is handled only for the loader whose id matches the nearby loader's type. Every
        // other loader returns at once, leaving both fields null.
        if (loaderId != NearbyMomentLoader200.getInstance().getLoaderType()) {
            return;
        }
        if (locationHelper == null) {
            locationHelper = new LocationSwitchMonitor(getContext(), this);
        }
        if (locationListener == null) {
            // A location update reloads from the start only once LocationHelper has a non-empty
            // city.
            locationListener = new LocationListener2() {
                @Override
                public void onLocationChanged(LocationInfo info) {
                    String city = LocationHelper.getInstance().getCity();
                    if (!TextUtils.isEmpty(city)) {
                        loadMoments(true);
                    }
                }
            };
        }
        // The listener is registered only while no location is known and TransactionManager does
        // not report the "requestLocation" transaction as repeated. A call it sees as a repeat
        // leaves the listener unregistered.
        if (LocationHelper.getInstance().getLocationInfo() == null
                && !TransactionManager.newTransaction("requestLocation", null, 15000L, 1500L, null).isRepeated()) {
            LocationHelper.getInstance().setListener(locationListener);
        }
    }


    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40200001:
                break;
            case 40200002:
                reloadList();
                break;
            case 40200003:
                // Acts only when arg1 is 0. The audio player is stopped if the moment in obj is
                // the one being played, and then the list reloads.
                if (msg.arg1 == 0) {
                    MomentInfo info = (MomentInfo) msg.obj;
                    if (MomentPlayRecordHelper.getInstance().isCurrentMoment(info)) {
                        AudioPlayerManager.getInstance().stop();
                    }
                    reloadList();
                }
                break;
            case 40200004:
                reloadList();
                break;
            case 40200007:
                if (msg.arg1 == 0) {
                    reloadList();
                }
                break;
            case 40200008:
                break;
            case 40200009:
                reloadList();
                break;
            case 40200014:
                reloadList();
                break;
            case 40200015:
                reloadList();
                break;
            case 40200016:
                loadMoments(true);
                break;
            case 40200025:
                reloadList();
                break;
            case 40200026:
                reloadList();
                break;
            case 40200027:
                reloadList();
                break;
            case 40200030:
                loadMoments(true);
                break;
            case 40200031:
                // Only loader 7 shows the grid. When the new list equals the current non-empty
                // picture list, the break skips redrawing. Otherwise the items are replaced and
                // lastLatestUpdate is stamped. An empty or null list, or another loader, hides the
                // container.
                if (loaderId == 7) {
                    List<MomentInfo> temp = RankLoader.getInstance().getLatestMoments();
                    if (temp != null && temp.size() > 0) {
                        if (picAdapter.getItems() != null && picAdapter.getItems().size() > 0 &&
                                DataUtils.isListEqual(temp, picAdapter.getItems())) {
                            break;
                        }
                        latestContainer.setVisibility(View.VISIBLE);
                        picAdapter.getItems().clear();
                        picAdapter.getItems().addAll(temp);
                        picAdapter.notifyDataSetChanged();
                        lastLatestUpdate = System.currentTimeMillis();
                    } else {
                        latestContainer.setVisibility(View.GONE);
                    }
                } else {
                    latestContainer.setVisibility(View.GONE);
                }
                break;
            case 40200032:
                latestContainer.setVisibility(View.GONE);
                break;
            case 40200033: {
                final MomentInfo entity = (MomentInfo) msg.obj;
                // Refreshes the latest moments only when the moment in obj is among RankLoader's
                // current latest moments.
                if (entity != null && RankLoader.getInstance().getLatestMoments().contains(entity)) {
                    loadTopicRecommend();
                }
                break;
            }
            case 40200034:
                reloadList();
                break;
            case 40200053:
                recordPlayerView.setVisibility(View.VISIBLE);
                break;
            case 40200054:
                recordPlayerView.setVisibility(View.GONE);
                break;
            case 40200055:
                uploadView.setVisibility(View.VISIBLE);
                break;
            case 40200056:
                uploadView.setVisibility(View.GONE);
                break;
            case 40000019:
                // Reloads the nearby feed only when arg1 is 0, bit value 4 of arg2 is clear, and
                // location is available. For example, arg2 = 6 gives 6 & 4 = 4 and is skipped,
                // while arg2 = 3 gives 0 and reloads.
                if (loaderId == NearbyMomentLoader200.getInstance().getLoaderType() &&
                        msg.arg1 == 0 &&
                        (msg.arg2 & 4) == 0 &&
                        LocationPermissions.isLocationAvailable()) {
                    loadMoments(true);
                }
                break;
            case 40030035:
                momentAdapter.notifyDataSetChanged();
                if (resumed) {
                    scheduleImageRefresh();
                }
                break;
            case 40200022:
                // arg1 of -1 applies to every loader. obj is unboxed to boolean, so it must be a
                // non-null Boolean. Pull-to-refresh is enabled again before updateData reports the
                // outcome.
                if (msg.arg1 == loaderId || msg.arg1 == -1) {//index 的数据或者全部更改
                    final boolean success = (Boolean) msg.obj;
                    listView.setPullToRefreshEnabled(true);
                    AppLogger.e("DynamicMomentFragment", "load more over handle message");
                    updateData(true, success);
                }
                break;
            case 40200041:
                reloadSuccess = false;
                loadMoments(true);
                break;
            case 40200043:
                if (picAdapter != null) {
                    picAdapter.notifyDataSetChanged();
                }
                break;
            case 40200045:
                // The GIF player is stopped before the immediate autoplay pass, so that pass
                // starts from no GIF playing.
                GifPlayer.getInstance().stop();
                refreshImages();
                break;
            case 40200060:
                reloadList();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onTabReselected() {
        // Does nothing while a refresh is already running. Otherwise it jumps to the top and then
        // asks the frame to auto-refresh.
        if (listView != null && listView.getListView() != null && listView.getListView().getAdapter() != null) {
            if (listView.getPtrFrame().isRefreshing()) {
                return;
            }
            listView.getListView().setSelection(0);
            listView.getPtrFrame().autoRefresh(true);
        }
    }

    @Override // 下拉刷新
    public void onPullToRefresh(PtrFrameLayout frame) {
        removeStatusHeaders();
        // When showNetworkUnavailableIfNeed returns true, the completion is posted to the handler
        // rather than run inline, so it runs on a later pass of the message loop. Loader 7 with an
        // empty list gets the error header.
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (loaderId == 7 && momentAdapter.getItems().isEmpty()) {
                        listView.onRefreshCompleteError(false, false);
                        addErrorHeader();
                    } else {
                        listView.onRefreshCompleteError(momentAdapter.getItems().isEmpty(), false);
                    }
                    updateFooterState();
                }
            });
        } else {
            getHandler().post(() -> updateFooterAfterPost());
            // Sends 40200037, the same message sent when the user starts a touch scroll. Then it
            // refreshes the latest grid and topics, which only act for loader 7, and reloads the
            // feed from the start.
            MessageProxy.sendMessage(40200037);
            loadTopicRecommend();
            requestTopics();
            loadMoments(true);
        }
    }

    private void updateFooterAfterPost() {
        updateFooterState();
    }

    @Override // 加载更多
    public void onLoadMore(LoadMoreDelegate delegate) {
        // An empty adapter gives -1 here and returns, so load-more needs at least one item in the
        // list.
        int count = momentAdapter.getItems().size() - 1;
        if (count < 0 || count >= momentAdapter.getItems().size()) {
            return;
        }
        AppLogger.e("DynamicMomentFragment", "DynamicMomentFragmentstart load More->mLoaderID:" + loaderId);
        if (NetworkHelper.isConnected(AppUtils.getContext())) {
            // Load more is applyFlags with reload false, so it continues with the next page; the
            // last argument only counts for a reload.
            MomentTypeManager.applyFlags(loaderId, false, true);
        } else {
            // Offline, the load-more attempt just ends as a non-empty, unlocked completion with no
            // request.
            listView.onRefreshComplete(false, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Once scrolling stops, video and then GIF autoplay run over the visible rows.
            case SCROLL_STATE_IDLE: // 空闲状态
                MomentMediaUtils.autoPlayVideoInList(view, visibleCount);
                MomentMediaUtils.autoPlayGifInList(view, visibleCount);
                break;
            case SCROLL_STATE_TOUCH_SCROLL: // 触摸滚动
                MessageProxy.sendMessage(40200037);
                break;
            case SCROLL_STATE_FLING: // 滚动状态
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the visible row count for the autoplay helpers.
        visibleCount = visibleItemCount;
        int adjust = 0;
        View itemView = view.getChildAt(0);
        if (itemView != null) {
            int top = itemView.getTop();
            // When the first visible row changes, the baseline is reset so no jump is reported:
            // moving down a row sets it to 0, moving back up sets it to the new top. For example,
            // going from row 0 to row 1 with top -5 sets the baseline to -5 on the line below, so
            // that frame reports nothing.
            if (firstVisibleItem > lastFirstVisible) {
                scrollOffset = 0;
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollOffset = top;
            }
            if (firstVisibleItem != 0 && lastFirstVisible == 0) {
                scrollOffset = top;
            }
            lastFirstVisible = firstVisibleItem;
            // Within one row the delta is the change in top. For example, top going from -10 to
            // -30 reports -20, so a negative value means the content moved up.
            if (scrollOffset != top) {
                adjust = top - scrollOffset;
                scrollOffset = top;
                if (scrollOffsetListener!= null) {
                    scrollOffsetListener.onScrollOffset(adjust);
                }
            }
        }
    }

    public void updateFooterState() {
        // Only loader 8, while visible, checks location. With location unavailable, it shows the
        // empty view, completes the refresh and returns before the view can be hidden. With no
        // city yet, it triggers a refresh.
        if (loaderId == 8 && isVisible()) {
            if (!LocationPermissions.isLocationAvailable()) {
                locationEmptyView.setVisibility(View.VISIBLE);
                listView.onRefreshComplete(false, false);
                return;
            }
            LocationInfo info = LocationHelper.getInstance().getLocationInfo();
            if (info == null || !info.hasCity()) {
                listView.autoRefresh();
            }
        }
        locationEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onLocationSwitch(boolean on) {
        // Switching location on hides the prompt. Switching it off changes nothing here.
        if (on) {
            locationEmptyView.setVisibility(View.GONE);
            //如果当前120s内已经发起定位,则不再回调定位成功后监听
            if (LocationHelper.getInstance().getLocationInfo() == null
                    && !TransactionManager.newTransaction("gpsSwitchState", null, 15000L, 120000L, null).isRepeated()) {
                LocationHelper.getInstance().setListener(locationListener);
            }
        }
    }

    private void addEmptyHeader() {
        // A header count of exactly 1 means only the recommend header from initViews is attached.
        // This keeps the empty and error headers from stacking or being added twice.
        if (loaderId == 7 && momentAdapter.getItems().isEmpty()
                && listView.getListView().getHeaderViewsCount() == 1) {
            listView.getListView().addHeaderView(emptyHeader);
        }
    }

    private void addErrorHeader() {
        if (loaderId == 7 && momentAdapter.getItems().isEmpty()
                && listView.getListView().getHeaderViewsCount() == 1) {
            listView.getListView().addHeaderView(errorHeader);
            errorHeader.startErrorAnim();
        }
    }

    /**
     * The ListView ignores removal of a header it doesn't hold, so this can run before every load.
     * It only applies to loader 7, the only loader that adds these headers.
     */
    private void removeStatusHeaders() {
        if (loaderId == 7) {
            listView.getListView().removeHeaderView(errorHeader);
            listView.getListView().removeHeaderView(emptyHeader);
            errorHeader.stopErrorAnim();
        }
    }

    private void initViews(View root, LayoutInflater inflater) {
        listView = (PtrWithListView) root.findViewById(R.id.list);
        listView.setLoadMoreEnabled(true);
        View header = createRecommendHeader(inflater);
        // Added first, so it is the single header that addEmptyHeader and addErrorHeader count on.
        listView.getListView().addHeaderView(header, null, true);
        emptyHeader = new PtrEmptyHeader(getContext());
        // Both status headers are built up front but attached only when loader 7 has nothing to
        // show.
        emptyHeader.setTopMargin(220);
        errorHeader = new PtrErrorHeader(getContext());
        errorHeader.setTopMargin(220);
        errorHeader.setOnReloadClickListener(() -> retryLoad());
        // Loaders 12 and 13 get no bottom spacer footer.
        if (loaderId != 12 && loaderId != 13) {
            View footer = createFooterView();
            listView.getListView().addFooterView(footer);
        }
        listView.getListView().setHeaderDividersEnabled(false);
        listView.setOnRefreshListener(this);
        listView.showLoadingView();

        // 设置刷新头的顶部高度
        if (listView.getHeaderView() != null) {
            final int headerHeight = ViewHelper.dp2px(getContext(), 54);
            // Assumes the list's refresh header is a PtrClassicHeader. Each height change of it
            // moves the list down through adjustListTopMargin.
            PtrClassicHeader classicHeader = (PtrClassicHeader) listView.getHeaderView();
            classicHeader.setHeaderHeightChangeListener(topHeight -> adjustListTopMargin(headerHeight,topHeight));
        }
    }

    private void retryLoad() {
        // Used by the error header's reload button. It reloads only when
        // showNetworkUnavailableIfNeed returns false.
        if (!showNetworkUnavailableIfNeed()) {
            loadMoments(true);
        }
    }

    private void adjustListTopMargin(int headerHeight, int topHeight) {
        // Only loaders that show tabView resize anything. The same set is checked in
        // createRecommendHeader.
        if (loaderId != 5 && loaderId != 7 && loaderId != 1 &&
                loaderId != NearbyMomentLoader200.getInstance().getLoaderType()) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // With headerHeight at 150 px: top 0 gives margin 0; top 60 gives margin 60 and a tab
        // height of 90; top 200 hides the tab and fixes the margin at 150. The sum of margin and
        // tab height stays at headerHeight inside the middle band.
        if (topHeight == 0) {
            tabView.setVisibility(View.VISIBLE);
            params.topMargin = 0;
        } else if (topHeight > 0 && topHeight <= headerHeight) {
            params.topMargin = topHeight;
            tabView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams tabParam = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            tabParam.height = headerHeight - topHeight;
            tabView.setLayoutParams(tabParam);
        } else {
            tabView.setVisibility(View.GONE);
            params.topMargin = headerHeight;
        }
        listView.setLayoutParams(params);

    }

    /**
     * Holds the Context weakly so a click listener on header views does not keep an activity
     * alive. When the context is gone, the click is ignored.
     */
    private static class OnClickListenerImpl implements View.OnClickListener {
        private WeakReference<Context> contextRef;

        public OnClickListenerImpl(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onClick(View v) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            // One shared class serves both "more" buttons, telling them apart by view id.
            switch (v.getId()) {
                case R.id.topic_more:
                    MomentTopicListUI.start(context);
                    break;
                case R.id.latest_more:
                    MomentLatestListUI.start(context);
                    break;
            }
        }
    }

    private View createRecommendHeader(LayoutInflater inflater) {
        // Builds the list header and stores its child views in fields for later handlers. The
        // topic and latest sections start hidden and appear only when their data arrives.
        View view = inflater.inflate(R.layout.custom_moment_recommend_topic, null);
        tabView = view.findViewById(R.id.tab_view);
        recordPlayerView=view.findViewById(R.id.record_player_view);
        uploadView=view.findViewById(R.id.moment_upload_view);
        topicContainer = view.findViewById(R.id.topic_container);
        topicContainer.setVisibility(View.GONE);
        topicGrid = (TopicGridView) topicContainer.findViewById(R.id.topic);
        // The divider shows only for loader 7, the only loader whose topic and latest sections can
        // show.
        if (loaderId == 7) {
            View dividerView = view.findViewById(R.id.header_divider);
            dividerView.setVisibility(View.VISIBLE);
        }
        latestContainer = view.findViewById(R.id.latest_container);
        latestGrid = (WrapHeightGridView) latestContainer.findViewById(R.id.latest_grid_view);
        latestContainer.findViewById(R.id.latest_more).setOnClickListener(new OnClickListenerImpl(getContext()));
        latestContainer.setVisibility(View.GONE);

        topicContainer.findViewById(R.id.topic_more).setOnClickListener(new OnClickListenerImpl(getContext()));
        // Two columns with 12 dp spacing on each axis.
        topicGrid.setNumColumns(2);
        topicGrid.setVerticalSpacing(ViewHelper.dp2px(getActivity(), 12));
        topicGrid.setHorizontalSpacing(ViewHelper.dp2px(getActivity(), 12));

        if (loaderId != 5 && loaderId != 7 && loaderId != 1 &&
                loaderId != NearbyMomentLoader200.getInstance().getLoaderType()) {
            tabView.setVisibility(View.GONE);
        } else {
            tabView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private View createFooterView() {
        View footer = new View(getContext());
        // A full-width empty 56 dp footer.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewHelper.dp2px(getContext(), 56));
        footer.setLayoutParams(params);
        return footer;
    }

    /**
     * Gets the pixel delta of the first visible row's top from onScroll. The value is negative
     * while content moves up, and it is never called with 0.
     */
    public interface ScrollOffsetListener {
        void onScrollOffset(int adjust);
    }
}
