/*
 * Home screen fragment that shows a tab strip over a ViewPager of room-list pages, a
 * network-status bar and a rotating announcement banner. onCreateView finds the views, registers
 * the message codes, wires the click and page listeners and builds the adapter, after which
 * onHandleMessage reacts to those codes by switching pages, joining rooms, rebuilding the adapter
 * or redrawing the network bar. headerOffset is shared by onListScrolled, updateTabWidths and
 * onHiddenChanged to track how far the top layout is scrolled. onShow needs the adapter built in
 * onCreateView, and it fetches announcements at most once per 15 minutes; their rotation timer is
 * cancelled in onDestroy.
 */
package home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.CompletionCallback;

import booter.config.ConnectionManager;
import booter.config.ConnectionState;
import booter.config.ServerInfo;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.roomlist.RoomListBaseUI;
import chatroom.roomlist.loader.AdjacentRoomListLoader;
import chatroom.roomlist.loader.BaseRoomListLoader;
import chatroom.roomlist.loader.FavoriteRoomsLoader;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.network.http.NetworkStat;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.debug.NetworkDiagnosticsUI;
import common.header.StatusBarUtils;
import common.image.AvatarOrnamentHelper;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.location.LocationListener2;
import common.stats.StatsHelper;
import common.ui.BaseFragment;
import common.ui.BrowserUI;
import common.util.AnalyticsEventQueue;
import common.util.LogTraceHelper;
import common.util.VersionManager;
import common.widget.AutoScrollTextView;

import home.adapter.HomeUIFragmentAdapter;
import home.support.ScheduleCache;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import search.SearchUI;

/**
 * Receives its own icon clicks, reselects of its own tab forwarded by the host framework, and
 * vertical scroll deltas from the adapter's pages through onListScrolled.
 */
public class HomeUI extends BaseFragment implements View.OnClickListener, FrameworkUI.TabReselectListener, HomeUIFragmentAdapter.ListScrollListener {
    private YwTabLayout tabLayout;
    private HomeUIFragmentAdapter adapter;
    /**
     * Starting at 0 makes the first onShow always load announcements, because the current time
     * minus 0 far exceeds the 15-minute window.
     */
    private long lastRefreshTime = 0;
    private Timer announcementTimer;
    /**
     * Passed to registerMessages in onCreateView, so onHandleMessage receives these codes.
     */
    private int[] messageIds = new int[]{
            40000026,
            40120236,
            40120237,
            40123001,
            40120285,
            40120324,
            40120347};
    private LocationListener2 eventHandler;
    /**
     * Parallel to tabTitles: index i is page i. onHandleMessage maps a tab type back to a page
     * index with it, and reportTabStat maps a page back to a type.
     */
    private int[] tabTypes = new int[]{1, 17, 10, 15, 13};
    private String[] tabTitles = new String[]{"推荐", "视频", "听歌", "陪伴", "附近"};
    /**
     * Pixels the top layout is scrolled, kept between 0 and 54dp by onListScrolled and reset to 0
     * on tab selection and when the fragment is shown again.
     */
    private int headerOffset;
    private LinearLayout topLayout;
    private ViewPager viewPager;
    private ViewGroup networkBar;
    private TextView networkText;
    private AutoScrollTextView announcementView;

    @Override
    protected boolean onHandleMessage(Message msg) {
        // Codes with no case here fall through untouched, and false is returned for every code.
        switch (msg.what) {
            case 40000026:
                updateNetworkBar();
                break;
            case 40120236:
                viewPager.setCurrentItem(0, false);
                break;
            case 40123001:
                // msg.obj must hold a JoinRoom here or the cast throws.
                RoomJoinManager.dispatchJoin(getBaseActivity(), (JoinRoom) msg.obj);
                break;
            case 40120324:
                // Linear search for the tab whose type equals arg1; for example arg1 10 selects
                // page 2. With no match the current page stays.
                for (int i = 0; i < this.tabTypes.length; ++i) {
                    if (msg.arg1 == this.tabTypes[i]) {
                        viewPager.setCurrentItem(i, false);
                        break;
                    }
                }
                break;
            case 40120347:
                refreshAdapter();
                break;
            case 40120285:
                // arg1 of 0 enters the user's own room with arg2; otherwise a JoinRoom is built
                // from arg1 and arg2 with the same constant 26 passed to enterOwnRoom.
                if (msg.arg1 == 0) {
                    RoomJoinManager.enterOwnRoom(getBaseActivity(), 26, msg.arg2);
                } else {
                    JoinRoom joinRoom = new JoinRoom(msg.arg1, 26, msg.arg2, "");
                    RoomJoinManager.dispatchJoin(getBaseActivity(), joinRoom);
                }
                break;
        }
        return false;
    }

    /**
     * Rebuilds the pages with a fresh adapter from the same arrays. The current index is saved
     * first because swapping the adapter resets the pager to page 0, and the field is replaced so
     * later getCurrentFragment and getFragmentAt calls reach the new pages.
     */
    private void refreshAdapter() {
        int currentItem = viewPager.getCurrentItem();
        adapter = new HomeUIFragmentAdapter(getChildFragmentManager(),tabTypes,tabTitles,this);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentItem, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHandler = new EventHandler();
        // Paired with removeListener in onDestroy, so the listener lives for the fragment's whole
        // lifetime rather than only while its view exists.
        LocationHelper.getInstance().addListener(eventHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ui_home, container, false);
        StatusBarUtils.applyStatusBarPaddingSdk23(rootView.findViewById(R.id.v5_common_header));

        topLayout = rootView.findViewById(R.id.layout_top);
        viewPager = rootView.findViewById(R.id.home_viewpager);
        tabLayout = rootView.findViewById(R.id.room_tablayout);
        announcementView = rootView.findViewById(R.id.home_announcement);
        networkBar = rootView.findViewById(R.id.home_network_unavailable_bar);
        networkText = rootView.findViewById(R.id.home_network_unavailable_text);

        // Registered after every view field above is assigned, since the handled codes touch
        // viewPager and the network bar views.
        registerMessages(messageIds);
        setupClickListeners(rootView);
        // The page listener added just before only reads the adapter field when a page is
        // selected, so it is safe that setupTabs creates the adapter afterwards.
        setupTabs();
        return rootView;
    }

    private void setupClickListeners(View rootView) {
        rootView.findViewById(R.id.room_search_icon).setOnClickListener(this);
        rootView.findViewById(R.id.room_add_icon).setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 上报埋点
                reportPageEvent(position);
                // getFragmentAt returns null for a page whose fragment does not exist yet, which
                // skips the update. Otherwise the room source follows the page's current loader,
                // and only the adjacent and favorite loaders get extra refreshes.
                RoomListBaseUI roomListBaseUI = (RoomListBaseUI) adapter.getFragmentAt(position);
                if (roomListBaseUI != null) {
                    BaseRoomListLoader.setRoomSource(roomListBaseUI.getCurrentLoaderId());
                    if (roomListBaseUI.getCurrentLoaderId() == AdjacentRoomListLoader.getInstance().getLoaderId()) {
                        roomListBaseUI.updateEmptyView();
                    } else if (roomListBaseUI.getCurrentLoaderId() == FavoriteRoomsLoader.getInstance().getLoaderId()) {
                        roomListBaseUI.updateRecommendState(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Maps the page index to an analytics event; page 0 and any index above 4 report 202.
            private void reportPageEvent(int position) {
                int page;
                switch (position) {
                    case 1:
                        page = 214;
                        break;
                    case 2:
                        page = 209;
                        break;
                    case 3:
                        page = 207;
                        break;
                    case 4:
                        page = 211;
                        break;
                    default:
                        page = 202;
                        break;
                }
                AnalyticsEventQueue.addEvent(page);
            }
        });
    }

    private void setupTabs() {
        prepareLayout();
        updateNetworkBar();

        adapter = new HomeUIFragmentAdapter(getChildFragmentManager(), tabTypes, tabTitles, this);
        viewPager.setAdapter(adapter);
        // Binding the tab strip to the pager makes the tab count follow the adapter's page count.
        tabLayout.setupWithViewPager(viewPager);

        // Applied once before the listener exists so the initially selected tab already gets the
        // wider width.
        updateTabWidths();
        tabLayout.addOnTabSelectedListener(new YwTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(YwTabLayout.Tab tab) {
                updateTabWidths();
                reportTabStat();
            }

            @Override
            public void onTabUnselected(YwTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(YwTabLayout.Tab tab) {
                // A second tap on the selected tab is passed to the current page only if that page
                // implements the reselect interface.
                BaseFragment baseFragment = adapter.getCurrentFragment();
                if (baseFragment instanceof FrameworkUI.TabReselectListener) {
                    ((FrameworkUI.TabReselectListener) baseFragment).onTabReselected();
                }
            }
        });

        // Cleared here at setup, while onShow calls ScheduleCache.refresh on every show.
        ScheduleCache.reset();
        // 预加载头像
        RecyclingImageView imageView = new RecyclingImageView(getActivity());
        AvatarOrnamentHelper.loadAvatar(MasterManager.getMasterId(), imageView, null);
    }

    /**
     * The selected tab gets 64dp and every other tab 54dp. The header is then scrolled fully back
     * into place, so each tab change starts with the top layout unscrolled.
     */
    private void updateTabWidths() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            YwTabLayout.TabView tabView = tabLayout.getTabAt(i).getTabView();
            if (tabView != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (i == tabLayout.getSelectedTabPosition()) {
                    layoutParams.width = ViewHelper.dp2px(getContext(), 64);
                } else {
                    layoutParams.width = ViewHelper.dp2px(getContext(), 54);
                }
                tabView.setLayoutParams(layoutParams);
            }
        }
        headerOffset = 0;
        topLayout.scrollTo(0, 0);
    }

    private void reportTabStat() {
        int position = tabLayout.getSelectedTabPosition();
        // Switches on the tab type, not the position; for example selecting page 1 (type 17) logs
        // 33, and a type with no case logs nothing.
        switch (tabTypes[position]) {
            case 13:
                LogTraceHelper.logTraceTemp(36);
                break;
            case 10:
                LogTraceHelper.logTraceTemp(34);
                break;
            case 17:
                LogTraceHelper.logTraceTemp(33);
                break;
            case 1:
                LogTraceHelper.logTraceTemp(32);
                break;
            case 15:
                LogTraceHelper.logTraceTemp(35);
                break;
            case 18:
                LogTraceHelper.logTraceTemp(31);
                break;
        }
    }

    // Scrolls the top layout along with the list, clamped to the header height
    @Override
    public void onListScrolled(int dy) {
        if (topLayout == null) {
            return;
        }
        if (dy == 0) {
            return;
        }
        // Both the clamp limit and the fully-scrolled position are 54dp converted to pixels,
        // re-read on each call.
        int width = ViewHelper.dp2px(getContext(), 54);

        // headerOffset moves opposite to dy and is clamped. With a 162px limit, offset 100 and dy
        // -80 gives 180, clamped to 162, so the layout snaps to 162; offset 100 and dy 30 gives 70
        // and the layout scrolls by -30.
        headerOffset -= dy;
        if (headerOffset < 0) {
            headerOffset = 0;
        } else if (headerOffset > width) {
            headerOffset = width;
        }

        // At either limit the layout is placed with scrollTo, so deltas cut off by the clamp leave
        // no drift. In between, scrollBy moves the layout by the same amount the offset changed.
        if (headerOffset == width) {
            topLayout.scrollTo(0, width);
        } else if (headerOffset == 0) {
            topLayout.scrollTo(0, 0);
        } else {
            topLayout.scrollBy(0, -dy);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_add_icon:
                AnalyticsEventQueue.addEvent(212);
                // 40140016 is registered only when enterOwnRoom returns true.
                if (RoomJoinManager.enterOwnRoom(getBaseActivity(), 3, 0)) {
                    registerMessages(new int[]{40140016});
                }
                break;
            case R.id.room_search_icon:
                AnalyticsEventQueue.addEvent(201);
                SearchUI.start(getActivity(), 3);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsHelper.onFragmentResume(this);
        // A hidden fragment skips onShow here; its show and hide transitions arrive through
        // onHiddenChanged instead.
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsHelper.onFragmentPause(this);
        if (!isHidden()) {
            onHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHide();
        } else {
            // Becoming visible again resets the header to fully shown before onShow runs.
            headerOffset = 0;
            topLayout.scrollTo(0, 0);
            onShow();
        }
    }

    @Override
    public void onDestroy() {
        // The location listener is removed before super.onDestroy, and the announcement timer is
        // cancelled so its task stops posting banner updates.
        LocationHelper.getInstance().removeListener(eventHandler);
        super.onDestroy();
        if (announcementTimer != null) {
            announcementTimer.cancel();
        }
    }

    public void onShow() {
        reportNetworkStatus();
        ScheduleCache.refresh();
        // The current page is told it is visible; this is skipped when no page fragment exists
        // yet.
        BaseFragment fragment = adapter.getCurrentFragment();
        if (fragment != null) {
            fragment.setUserVisibleHint(true);
        }
        long currentMills = System.currentTimeMillis();
        // 15 * 60 * 1000 is 900000 ms. A show 10 minutes after the last load skips the fetch, and
        // lastRefreshTime is updated only when a fetch is started.
        if (currentMills - lastRefreshTime > 15 * 60 * 1000) {
            loadAnnouncements();
            lastRefreshTime = currentMills;
        }
    }

    private void loadAnnouncements() {
        CommonWebApi.getNoticeContents(new CompletionCallback<List<String>>() {
            @Override
            public void onCompleted(ApiResult2<List<String>> result) {
                // The banner stays GONE unless the request succeeds with a non-empty list, so a
                // failure or an empty list hides any earlier announcement.
                int visible = View.GONE;
                if (result.isSuccess()) {
                    List<String> data = result.getData();
                    if (data != null && !data.isEmpty()) {
                        visible = View.VISIBLE;
                        startAnnouncementScroll(result.getData());
                    }
                }
                announcementView.setVisibility(visible);
            }
        });
    }

    private void startAnnouncementScroll(final List<String> texts) {
        // A one-element array lets the inner runnable advance the index. It starts at 0 to match
        // the first text shown, so with 3 texts the ticks show 1, 2, 0, 1 and so on, and with one
        // text the same line is animated again.
        final int[] counter = {0};
        announcementView.setText(texts.get(0));
        announcementView.initScroll();
        // Any earlier rotation is cancelled so only one timer drives the banner at a time.
        if (announcementTimer != null) {
            announcementTimer.cancel();
        }
        announcementTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so all view work is posted to
                // the UI thread.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Height is read on each tick. The current text slides up by its height
                        // while fading out, then the new text is set and slides down from one
                        // height below into place while fading in.
                        final float height = announcementView.getHeight();
                        int count = texts.size();
                        counter[0] = (counter[0] + 1) % count;
                        final String text = texts.get(counter[0]);
                        ObjectAnimator slideUp = createSlideAnimator(announcementView, 0, -height, 1, 0);
                        slideUp.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                announcementView.setText(text);
                                announcementView.initScroll();
                                ObjectAnimator slideDown = createSlideAnimator(announcementView, height, 0, 0, 1);
                                slideDown.start();
                            }
                        });
                        slideUp.start();
                    }
                });
            }
        };
        // The first swap happens 10 seconds after the call and then every 10 seconds.
        announcementTimer.schedule(task, 10000, 10000);
    }

    /**
     * Animates translationY and alpha together over 300 ms on the given view.
     */
    private ObjectAnimator createSlideAnimator(View view, float from, float to, float fromAlpha, float toAlpha) {
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat("translationY", from, to);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", fromAlpha, toAlpha);
        return ObjectAnimator.ofPropertyValuesHolder(view, y, alpha).setDuration(300);
    }

    private void reportNetworkStatus() {
        // The error flag is pushed to ConnectionManager only while the user is online.
        if (MasterManager.isUserOnline()) {
            ConnectionManager.setNetworkError(NetworkStat.isNetworkErr());
        }
    }

    /**
     * Runs at setup and on message 40000026. OFFLINE shows the unavailable text and opens system
     * settings, UNREACHABLE opens the network diagnostics screen, and any other visible state
     * shows the server host and opens its path in the browser.
     */
    private void updateNetworkBar() {
        // The bar is hidden for NORMAL and FAILED.
        boolean disabled = ConnectionManager.getState() == ConnectionState.NORMAL
                || ConnectionManager.getState() == ConnectionState.FAILED;
        networkBar.setVisibility(disabled ? View.GONE : View.VISIBLE);
        if (!disabled) {
            if (ConnectionManager.getState() == ConnectionState.OFFLINE) {
                networkText.setText(R.string.common_network_unavailable);
                networkBar.setOnClickListener(this::openNetworkSettings);
            } else if (ConnectionManager.getState() == ConnectionState.UNREACHABLE) {
                networkText.setText(R.string.common_network_unreachable);
                networkBar.setOnClickListener(this::openNetworkDiagnostics);
            } else {
                // With no server info this falls back to the unreachable text and clears the click
                // listener.
                final ServerInfo serverInfo = ConnectionManager.getServerInfo();
                if (serverInfo != null) {
                    networkText.setText(serverInfo.getHost());
                    networkBar.setOnClickListener(v -> openNoticeUrl(serverInfo, v));
                } else {
                    AppLogger.e("理论上不可能走到的分支，但出现了BUG");
                    networkText.setText(R.string.common_network_unreachable);
                    networkBar.setOnClickListener(null);
                }
            }
        }
    }

    private void openNetworkSettings(View v) {
        // Settings.ACTION_SETTINGS opens the top-level system settings screen.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    private void openNetworkDiagnostics(View v) {
        NetworkDiagnosticsUI.launch(getActivity());
    }

    private void openNoticeUrl(ServerInfo serverInfo, View v) {
        // Opens the server's path in BrowserUI, passing the minimum version code and the current
        // user's id.
        BrowserUI.startBrowser(getActivity(), serverInfo.getPath(), false, true,
                VersionManager.getMinVersionCode(), MasterManager.getMasterId(), false);
    }

    @Override
    public void onTabReselected() {
        // A reselect from the host framework is forwarded to the current page the same way as a
        // tab-strip reselect.
        BaseFragment baseFragment = adapter.getCurrentFragment();
        if (baseFragment instanceof FrameworkUI.TabReselectListener) {
            ((FrameworkUI.TabReselectListener) baseFragment).onTabReselected();
        }
    }

    private void prepareLayout() {
    }

    public void onHide() {
    }

    private static class EventHandler implements LocationListener2 {
        @Override
        public void onLocationChanged(LocationInfo locationInfo) {
        }
    }
}
