/*
 * Shows one tab of chat rooms as a pull-to-refresh list, with a header that holds the user's own
 * room, a banner and a hot-room area; the tab is chosen by the loader id in the arguments.
 * loadRooms and loadMoreRooms only ask RoomListManager to mark the tab for loading. The list is
 * rebuilt in updateRoomList when a registered message arrives in onHandleMessage. onCreateView has
 * to run before any handler or lifecycle method that touches views, because the adapter, views and
 * message registration are all set up there. Row clicks and the random-match button run their
 * checks on a common worker thread and post dialogs and screens back to the UI thread.
 */
package chatroom.roomlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import call.matchgame.MatchGameCallUI;
import call.matchgame.MatchGameEnterUI;
import call.matchgame.MatchGameUI;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameMember;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.manager.RoomSettingManager;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.record.manager.RoomRecordManager;
import chatroom.roomlist.adapter.OnlineListRoomAdapter;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.roomlist.widget.BannerAdLayout;

import api.cpp.request.ChatRoomRequest;
import home.support.ScheduleCache;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.function.Interval;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.util.OperationGuard;
import common.ui.BaseFragment;
import common.widget.TimerText;

import home.FrameworkUI;

import java.util.List;

public class RoomListUI extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener,FrameworkUI.TabReselectListener {
    private PtrWithListView ptrListView;
    private  OnlineListRoomAdapter adapter;
    private View emptyView, loadingView;
    private View headerView;
    /**
     * Set by loadRooms and read once by updateRoomList, which clears it and jumps to the first
     * row. loadMoreRooms sets it false so that appended pages keep the scroll position.
     */
    private boolean scrollOnLoad;
    private MyRoomUI myRoomFragment;
    private BannerAdLayout bannerAdLayout;
    private TextView randomMatchMoreText;
    private View randomMatchMoreLayout;
    /**
     * Tab id read from the "extra_loader_id" argument, defaulting to 1. It selects the
     * RoomListManager list, whether ads are merged in, whether the banner shows, and the join
     * source category.
     */
    private int loaderId;
    /**
     * Stops a second tap on the random-match button from starting another worker task while the
     * previous one is still running.
     */
    private boolean loadingInProgress = false;
    /**
     * Set after the user opens the match entry screen or confirms leaving the current room.
     * Match-related message cases act only while it is true, and the failure case clears it.
     */
    private boolean awaitingMatch;
    private RecyclerView hotRecyclerView;
    private TextView hotRoomText;
    /**
     * Throttles row clicks: onItemClick ignores a click whenever check() returns false.
     */
    private Interval clickInterval = new Interval(1000);
    /**
     * Static, so it is shared by every instance. onCreate clears it, and when it is set, the next
     * resumeUpdates clears it and skips the banner reload once.
     */
    static boolean needsRefresh;
    /**
     * Holds the last value passed to setUserVisibleHint. It starts true, so a fragment that never
     * receives the hint counts as visible.
     */
    private boolean userVisible = true;
    private View headerLine;
    /**
     * Every id handled in onHandleMessage must be listed here, because registerMessages only
     * delivers the ids in this array.
     */
    private int[] messageIds = new int[]{
            40120017,
            40020001,
            40120033,
            40120059,
            40120037,
            40120236,
            40190001,
            40000033,
            40250001,
            40120004,
            40250002,
            40250003,
            40120288
    };

    /**
     * Handles only the ids in messageIds. The view-opening cases are gated by visibility or
     * awaitingMatch so that a hidden tab does not open screens. The method always returns false.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40000033:
                refreshBannerAd(false);
                break;
            case 40020001:
                // arg1 of 0 forces a reload and scrolls to the top once the data arrives.
                if (msg.arg1 == 0) {
                    loadRooms(true, true);
                }
                break;
            case 40120004:
                // Only a visible instance that started the match reacts; other instances receiving
                // the same message do nothing.
                if (isVisible() && awaitingMatch) {
                    MatchGameEnterUI.start(getActivity());
                    dismissWaitingDialog();
                }
                break;
            case 40120017:
                // Acts only when arg1 targets this tab's loaderId or is -1, which covers every
                // tab. obj carries the success flag. The list is rebuilt even after a failure,
                // which also hides the loading view.
                if (msg.arg1 == loaderId || msg.arg1 == -1) {
                    boolean success = (boolean) msg.obj;
                    if (!success) {
                        showToast(R.string.chat_room_get_room_list_failed);
                    }
                    updateRoomList();
                }
                break;
            case 40120033:
                loadRooms(false, false);
                break;
            case 40120037:
                showMyRoomHeader();
                break;
            case 40120059:
                updateRoomList();
                break;
            case 40120236:
                // Uses the stored hint, so only the tab the user is on triggers a reload.
                if (getUserVisibleHint()) {
                    loadRooms(false, true);
                }
                break;
            case 40190001:
                // Only the instance with loaderId 1 responds: arg1 of 0 opens the match screen,
                // any other value shows a failure toast, and the waiting dialog is dismissed in
                // both cases.
                if (loaderId == 1) {
                    if (msg.arg1 == 0) {
                        MatchGameUI.start(getActivity());
                    } else {
                        showToast(R.string.random_match_more_failed_tip_2);
                    }
                    dismissWaitingDialog();
                }
                break;
            case 40250001:
                hideRandomMatchButton();
                break;
            case 40250002:
                if (isVisible() && awaitingMatch) {
                    awaitingMatch = false;
                    // arg1 of 29 opens the forbidden dialog, using obj as the countdown length.
                    // Any other non-zero code shows a toast, and 0 shows nothing.
                    if (msg.arg1 == 29) {
                        //判断返回值是否是被拉黑，接口中返回值是需要展示的时间
                        int matchResult = (int) msg.obj;
                        showForbiddenDialog(getActivity(), matchResult);
                    } else if (msg.arg1 != 0) {
                        showToast(R.string.random_match_more_failed_tip_2);
                    }
                }
                break;
            case 40250003:
                // With match state 4 and an entry found for the current user, this opens the call
                // screen for that entry's liked user. A null lookup does nothing.
                if (isVisible() && MatchGameManager.getMatchState() == 4) {
                    MatchGameMember roomUser = MatchGameManager.findMatchUser(MasterManager.getMasterId());
                    if (roomUser != null) {
                        MatchGameCallUI.start(getContext(), roomUser.getLikeUser());
                    }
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
        // getArguments() must be non-null here; if the key is absent the tab falls back to
        // loaderId 1.
        loaderId = getArguments().getInt("extra_loader_id", 1);
        // Clears the shared static flag whenever any instance is created.
        needsRefresh = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean getUserVisibleHint() {
        // The superclass result is discarded; callers get the field stored by setUserVisibleHint.
        super.getUserVisibleHint();
        return userVisible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is filled synchronously from whatever RoomListManager already holds, so
        // cached rooms appear before any network load.
        adapter = new OnlineListRoomAdapter(getActivity(), loaderId);
        //获取全部直播间
        List<RoomInfo2> openedRoomList = loaderId == 1 ? RoomListManager.getRoomListWithAd(loaderId) : RoomListManager.getRoomList(loaderId);
        adapter.getItems().addAll(openedRoomList);
        if (loaderId == 9) {
            adapter.setHighlight(true, 3);
        }
        View content = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        setFallbackView(content);
        ptrListView = (PtrWithListView) content.findViewById(R.id.ptr_listview);
        ptrListView.getListView().setAdapter(adapter);
        ptrListView.getListView().setOnItemClickListener(this);
        ptrListView.setOnRefreshListener(this);
        // The wrapper's own empty and loading views are turned off because this fragment toggles
        // emptyView and loadingView itself.
        ptrListView.setEmptyViewEnabled(false);
        ptrListView.setLoadingViewEnabled(false);

        headerView = inflater.inflate(R.layout.header_room_list, null);
        ptrListView.getListView().addHeaderView(headerView);

        // These ids belong to the header layout. They are found through content because ListView's
        // view lookup also searches its header views, so the header must be added before this
        // point.
        bannerAdLayout = (BannerAdLayout)content.findViewById(R.id.room_list_header_banner_ad);
        hotRecyclerView= (RecyclerView) content.findViewById(R.id.room_list_header_hot_recycler_view);
        hotRoomText=(TextView) content.findViewById(R.id.room_list_header_hot_room);
        headerLine=content.findViewById(R.id.room_list_header_line);

        randomMatchMoreText = (TextView)$(R.id.random_match_more_text);
        randomMatchMoreLayout = $(R.id.layout_random_match_more);

        emptyView = content.findViewById(R.id.room_list_empty_view);
        loadingView = content.findViewById(R.id.loading_view);
        // Shows the empty view at once if the cached list was empty.
        refreshEmptyView();
        randomMatchMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                // Checks the network first, then a tap still in progress. The MatchGameManager
                // queries run off the UI thread.
                if (showNetworkUnavailableIfNeed()) {
                    return;
                }
                if (loadingInProgress) {
                    return;
                }
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingInProgress = true;
                        // If the match game is unsupported or no users are selected, the entry
                        // screen is opened on the UI thread after the blocking checks. Otherwise
                        // the manager opens the match UI directly.
                        if (!MatchGameManager.isSupported() || MatchGameManager.getSelectedUsers().size() <= 0) {
                            Dispatcher.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Does nothing once the fragment is detached or a call or
                                    // single match is blocked. A true result from
                                    // showJoinConfirmDialog means a toast or exit dialog has taken
                                    // over instead.
                                    if (getActivity() != null && !OperationGuard.isCallingBlocked() && !OperationGuard.isSingleMatchingBlocked()) {
                                        if (showJoinConfirmDialog(getActivity())) {
                                            return;
                                        }
                                        MatchGameEnterUI.start(getActivity());
                                        awaitingMatch = true;
                                    }
                                }
                            });
                        } else {
                            MatchGameManager.openMatchGameUI();
                        }
                        loadingInProgress = false;
                    }
                });
            }
        });
        // Registration comes after every view and the adapter are assigned, because the handlers
        // use them.
        registerMessages(messageIds);
        if (getUserVisibleHint()) {
            refreshRoomList();
        }
        // Requests a load with no force and no scroll; this is dropped if the tab is already
        // refreshing.
        loadRooms(false, false);
        showMyRoomHeader();
        refreshBannerAd(true);
        hideRandomMatchButton();
        return content;
    }


    private void refreshRoomList() {
        updateRoomList();
    }

    @Override
    public void onFirstVisible() {
        refreshRoomList();
    }

    @Override
    public void onVisible() {
        resumeUpdates();
    }

    @Override
    public void onInvisible() {
        pauseUpdates();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Going through the parent adapter accounts for the header row, so the position maps to
        // the right room. The header row yields null and ends in the toast branch.
        final RoomInfo2 roomInfo = (RoomInfo2) parent.getAdapter().getItem(position);
        // Only rooms that are open now, or random rooms, can be joined; all others show the
        // chat_room_load_data toast.
        if (roomInfo != null && (roomInfo.isOpenNow() || roomInfo.isRandomRoom())) {
            if (!clickInterval.check()) {
                return;
            }
            showWaitingDialog(R.string.common_please_wait, 0);
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    int sourceType;//进入房间类型
                    // Examples: a random room gives 23, room icon 4 gives 24, icon 6 gives 25.
                    // Anything else uses the tab category, so loaderId 2 gives 16.
                    if (roomInfo.isRandomRoom()) {
                        sourceType = 23;//随机房
                    } else if (roomInfo.getRoomIcon() == 4) {
                        sourceType = 24;
                    } else if (roomInfo.getRoomIcon() == 6) {
                        sourceType = 25;
                    } else {
                        sourceType = toRoomCategoryId(loaderId);
                    }
                    RoomJoinManager.checkAndJoinRoom(getBaseActivity(),new JoinRoom(roomInfo,sourceType));
                    // Dismissed on this worker thread once checkAndJoinRoom returns.
                    dismissWaitingDialog();
                }
            });
        } else {
            showToast(R.string.chat_room_load_data);
        }
    }

    private void showMyRoomHeader() {
        // One MyRoomUI instance is reused and replaced into the header container on each call.
        // commitAllowingStateLoss lets this run from a message after state has been saved without
        // throwing.
        if (myRoomFragment == null) {
            myRoomFragment = new MyRoomUI();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.room_list_header_my_room_container, myRoomFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示banner广告
     */
    private void refreshBannerAd(boolean reload) {
        // The banner shows only for loaderId 1 with ScheduleCache enabled, and the divider line is
        // then hidden. Otherwise the banner is hidden and the line is shown.
        if (loaderId == 1 && ScheduleCache.isEnabled()) {
            bannerAdLayout.loadAds(reload);
            headerLine.setVisibility(View.GONE);
        } else {
            bannerAdLayout.setVisibility(View.GONE);
            headerLine.setVisibility(View.VISIBLE);
        }
    }

    private void loadRooms(boolean force, boolean scroll) {
        // Without a positive master id and a connection, the request is dropped silently.
        if (MasterManager.getMasterId()<=0||!NetworkHelper.isConnected(AppUtils.getContext().getApplicationContext())) {
            return;
        }
        // A tab that is already refreshing keeps its first request, including that request's
        // scroll flag.
        if (!RoomListManager.isTabRefreshing(loaderId)) {
            scrollOnLoad = scroll;
            // The loading view replaces the empty view only when setTabFlags returns true and the
            // adapter has no rows. With cached rows the list stays as it is until the result
            // message arrives.
            if (RoomListManager.setTabFlags(loaderId, true, force)) {
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadMoreRooms() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        if (RoomListManager.isTabRefreshing(loaderId)) {
            return;
        }
        scrollOnLoad = false;

        RoomListManager.logDebug("--------加载更多在线聊天室--------");
        // Unlike loadRooms, this passes false as the second argument and shows no loading view.
        RoomListManager.setTabFlags(loaderId, false, false);
    }

    private void updateRoomList() {
        // Replaces the adapter contents on every call instead of appending, so rows from earlier
        // results are not duplicated.
        adapter.getItems().clear();
        List<RoomInfo2> openRoomList = loaderId == 1 ? RoomListManager.getRoomListWithAd(loaderId) : RoomListManager.getRoomList(loaderId);
        AppLogger.i("RoomListUI roomList  :", "*************");
        adapter.getItems().addAll(openRoomList);
        adapter.notifyDataSetChanged();
        refreshEmptyView();
        if (scrollOnLoad) {
            scrollOnLoad = false;
            // Tests the plain list, not the ad-merged one, before jumping to row 0.
            if (RoomListManager.getRoomList(loaderId).size() != 0) {
                ptrListView.getListView().setSelection(0);
            }
        }
        // Ends the refresh or load-more state, passing whether the list is empty and whether the
        // manager reports more pages.
        ptrListView.onRefreshComplete(adapter.isEmpty(), RoomListManager.hasMore(loaderId));
    }

    /**
     * 隐藏加载视图，列表为空时显示空视图
     */
    private void refreshEmptyView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void hideRandomMatchButton() {
        randomMatchMoreLayout.setVisibility(View.GONE);
    }

    /**
     * 随机配置房时系统拉黑
     */
    private void showForbiddenDialog(Activity activity, int extra) {
        // Returns early when ActivityHelper reports that the activity is not running.
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        View contentView = View.inflate(ViewCompat.getLightContextThemeWrapper(activity), R.layout.view_sys_forbid_dialog, null);
        TextView textView = (TextView) contentView.findViewById(R.id.tip);
        textView.setText(R.string.random_match_more_forbidden_tip);
        // The time view id comes from the torvedor.base resources, not from this app's R class.
        final TimerText timerText = (TimerText) contentView.findViewById(torvedor.base.R.id.time);
        timerText.setOrder(0);
        timerText.setFormat(3);
        timerText.setPrefixSuffix(activity.getString(R.string.chat_room_in_sys_blacklist_time_out), "");
        // A positive extra, taken from the message obj, sets the countdown length. Zero or a
        // negative value hides the timer and leaves only the tip text.
        if (extra > 0) {
            timerText.setMaxDuration(extra);
        } else {
            timerText.setVisibility(View.GONE);
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.common_i_known, null);
        AlertDialog dialog = builder.create();
        // The timer starts when the dialog is shown rather than when it is built, so the countdown
        // covers only the time it is on screen.
        dialog.setOnShowListener(di -> startTimerOnShow(timerText, di));
        dialog.show();
    }

    private static void startTimerOnShow(TimerText timer, DialogInterface di) {
        timer.reset();
        timer.resetAndStart();
    }


    /**
     * 录音中时提示；在聊天室中时弹框确认退出房间
     *
     * @return 是否拦截了此次操作
     */
    private boolean showJoinConfirmDialog(final Context context) {
        // Record states 2 and 3 block with a toast. A blocked single match instead offers to leave
        // the room; OK sets awaitingMatch so that the 40120004 case can later open the entry
        // screen.
        if (RoomRecordManager.getInstance().getState() == 2
                || RoomRecordManager.getInstance().getState() == 3) {
            AppUtils.showToast(R.string.chat_room_recording_tips);
            return true;
        } else if (ChatRoomManager.isSingleMatchBlocked()) {
            AlertDialogEx.Builder exitDialog = new AlertDialogEx.Builder(context);
            exitDialog.setTitle(R.string.common_prompt);
            exitDialog.setMessage(R.string.common_toast_in_chat_room);
            exitDialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ChatRoomRequest.exitChatRoom();
                    awaitingMatch = true;
                    showWaitingDialogIndefinitely(R.string.chat_room_joining);
                }
            });
            exitDialog.setNegativeButton(R.string.common_cancel, null);
            Dialog dialog = exitDialog.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return true;
        }
        // false lets the caller go on and open the match entry screen.
        return false;
    }
    @Override
    public void onTabReselected() {
        // Scrolls to the top only when rows exist; ptrListView is null before onCreateView.
        if (ptrListView != null && !ptrListView.getListView().getAdapter().isEmpty()) {
            ptrListView.getListView().setSelection(0);
        }
    }

    /*------------------------------生命周期------------------------------*/
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden fragment was already paused through onHiddenChanged, so pausing here happens
        // only while it is shown.
        if (!isHidden()) {
            pauseUpdates();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            pauseUpdates();
        } else {
            resumeUpdates();
        }
    }

    private void pauseUpdates() {
    }

    private void resumeUpdates() {
        // Only the tab the user is on reloads. When needsRefresh is set, this pass clears it and
        // skips the banner reload once.
        if (getUserVisibleHint()) {
            RoomSettingManager.resetEmptyCategory();
            loadRooms(false, false);
            if (needsRefresh) {
                needsRefresh = false;
            } else {
                refreshBannerAd(true);
            }
            hideRandomMatchButton();
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // When offline or already refreshing, the pull still gets a completion through a posted
        // task, so the indicator does not stay open with no load pending.
        if (showNetworkUnavailableIfNeed() || RoomListManager.isTabRefreshing(loaderId)) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete(adapter.isEmpty());
                }
            });
            return;
        }
        // A manual pull forces the reload and scrolls to the top when the data arrives.
        loadRooms(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadMoreRooms();
    }

    /**
     * Maps a tab loaderId to the category passed to JoinRoom; for example 17 gives 36, and any
     * unlisted loaderId gives 0.
     */
    private int toRoomCategoryId(int loaderId) {
        switch (loaderId) {
            case 1:
                return 3;
            case 2:
                return 16;
            case 3:
                return 17;
            case 17:
                return 36;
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
            case 14:
                return 21;
            case 13:
                return 22;
            case 15:
                return 27;
            case 16:
                return 28;
            default:
                return 0;
        }
    }
}
