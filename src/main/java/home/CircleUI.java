/*
 * Shows the user's friends in a PinnedSectionListView, grouped into sections for the current
 * couple, xing friends, online friends and offline friends, below header rows for search, new
 * friends, groups and an accompany entry. refreshList hands buildFriendLists to a common
 * background thread, which fills the four member lists under the fragment's lock;
 * applyListToAdapter then rebuilds the adapter through runIfActive. Subscribed messages either
 * rebuild the lists, redraw rows, or update the new-friend badge. Resuming or unhiding reloads the
 * badge, requests friend caches when connected, merges the user's own signature and rebuilds the
 * list.
 */
package home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import api.cpp.request.Friends;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.PinnedSectionListView;
import cn.velmeria.withu.ui.WithuUI;

import common.config2.ConfigKey;
import common.prefs.RedDotSettings;
import common.stats.StatsHelper;
import common.ui.BaseFragment;
import common.util.AnalyticsEventQueue;
import common.util.UserCardManager;
import common.widget.EmptyViewHelper;
import common.widget.RedDotView;

import couple.model.CoupleInfo;
import couple.relation.CoupleState;

import friend.NewFriendUI;
import friend.adapter.BlacklistManager;
import friend.manager.FriendManager2;
import friend.model.FriendUpdateInfo;
import friend.sort.FriendSorter;

import group.GroupListUI;

import java.util.ArrayList;
import java.util.List;

import message.list.SessionManager;

import search.SearchUI;

import shop.wallet.ShopGoodsManager;

import renlalia.RenlaliaSearchUI;

public class CircleUI extends BaseFragment implements AbsListView.OnScrollListener, FrameworkUI.TabReselectListener {

    private PinnedSectionListView listView;
    /**
     * Serves as list adapter and as item click and long-click listener; its items are rebuilt
     * wholesale by applyListToAdapter.
     */
    private BlacklistManager adapter; // 好友adapter

    /**
     * The four section lists are written by buildFriendLists on the background thread and read by
     * applyListToAdapter; both sides hold the lock on this fragment.
     */
    private List<Friend> onlineFriends;
    private List<Friend> offlineFriends;
    private List<Friend> xingFriends;
    private List<Friend> cpFriends;

    private View emptyView;

    private View newFriendItem;
    private TextView newFriendCount;

    private View groupItem;

    private View accompanyItem;
    private RedDotView accompanyRedDot;
    private View searchItem;
    /**
     * Visible window recorded by onScroll, with lastVisible exclusive; containsFriend scans only
     * this range.
     */
    private int firstVisible;
    private int lastVisible;
    /**
     * False only while a fling is under way, so containsFriend skips row checks during fast
     * scrolls.
     */
    private boolean scrollIdle = true;
    private ViewGroup titleHeader;

    /**
     * Each id here has its own case in onHandleMessage; the -1 case there is not among them.
     */
    private int[] messageIds = {
            40060004,
            40060008,
            40060030,
            40060012,
            40060011,
            40000025,
            40000024,
            40060018,
            40030004,
            40060024,
            40030002,
            40030039,
            40710001,
            40060031
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView calls reloadCircle, so the background build always
        // finds the lists allocated.
        onlineFriends = new ArrayList<>();
        offlineFriends = new ArrayList<>();
        xingFriends = new ArrayList<>();
        cpFriends = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ui_friend_list, null);
        listView = (PinnedSectionListView) rootView.findViewById(R.id.list_friend);
        listView.setShadowVisible(false);

        adapter = new BlacklistManager(getActivity(), getHandler());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        listView.setOnScrollListener(this);
        initHeaderViews();
        initFooter();
        // Comes after initHeaderViews and initFooter because the handlers and the reload touch
        // newFriendCount and emptyView.
        registerMessages(messageIds);
        reloadCircle();
        return rootView;
    }

    private void reloadCircle() {
        CoupleState.reportHonor(MasterManager.getMasterId());
        refreshList();
    }

    private void initHeaderViews() {
        searchItem = LayoutInflater.from(getActivity()).inflate(R.layout.view_circle_friend_search_item, null);
        titleHeader = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.friends_title, null);
        newFriendItem = titleHeader.findViewById(R.id.view_circle_new_friend_item);
        newFriendCount = (TextView) newFriendItem.findViewById(R.id.new_friend_count);

        groupItem = titleHeader.findViewById(R.id.view_circle_group_item);

        // The search row is added first, so it appears above the title block.
        listView.addHeaderView(searchItem);
        listView.addHeaderView(titleHeader);
        searchItem.setOnClickListener(this::onSearchClick);
        newFriendItem.setOnClickListener(this::onNewFriendClick);
        groupItem.setOnClickListener(this::onGroupClick);

        accompanyItem = titleHeader.findViewById(R.id.view_circle_accompany_item);
        accompanyRedDot = (RedDotView) accompanyItem.findViewById(R.id.accompany_red_dot);
        accompanyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithuUI.startActivity(getActivity());
                AnalyticsEventQueue.addEvent(310);
                // Clearing the flag before updateAccompanyDot hides the red dot right after the
                // tap.
                RedDotSettings.setCircleAccompany(false);
                updateAccompanyDot();
            }
        });

        updateAccompanyDot();
    }

    private void onSearchClick(View view) {
        AnalyticsEventQueue.addEvent(313);
        SearchUI.start(getActivity(), 2);
    }

    private void onNewFriendClick(View view) {
        AnalyticsEventQueue.addEvent(309);
        startActivity(new Intent(getActivity(), NewFriendUI.class));
        // The badge is reset locally on tap; updateNewFriendCount later reloads the unread count
        // from SessionManager.
        newFriendCount.setText(String.valueOf(0));
        newFriendCount.setVisibility(View.GONE);
    }

    private void onGroupClick(View view) {
        AnalyticsEventQueue.addEvent(311);
        startActivity(new Intent(getActivity(), GroupListUI.class));
    }

    private void initFooter() {
        // The empty view serves as a permanent footer; updateFriendCount writes the friend total
        // into its text.
        emptyView = EmptyViewHelper.createEmptyView(getActivity(), R.string.common_no_data);
        emptyView.setClickable(false);
        listView.addFooterView(emptyView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and idle both count as idle; only SCROLL_STATE_FLING clears the flag.
        scrollIdle = scrollState != SCROLL_STATE_FLING;
        if (scrollState == SCROLL_STATE_IDLE) {
            // Redraws rows once scrolling stops, catching the updates that containsFriend ignored
            // during a fling.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        lastVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * Looks for the user id among visible rows whose item type is 1; during a fling it returns
     * false, so 40030004 updates wait for the idle redraw. Example: firstVisible 3 and lastVisible
     * 9 check positions 3 to 8, capped at the adapter's count.
     */
    private boolean containsFriend(int userId) {
        if (!scrollIdle) {
            return false;
        }
        int start = firstVisible;
        int end = lastVisible;
        for (int i = start; i < end && i < adapter.getCount(); i++) {
            BlacklistManager.FriendItem item = (BlacklistManager.FriendItem) adapter.getItem(i);
            if (item != null) {
                if (item.itemType == 1) {
                    if (item.friendData.getUserId() == userId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsHelper.onFragmentResume(this);
        // A hidden fragment is refreshed through onHiddenChanged instead, so resume and pause act
        // only while it is shown.
        if (!isHidden()) {
            resumeRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsHelper.onFragmentPause(this);
        if (!isHidden()) {
            pauseRefresh();
        }
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            // -1 is not in messageIds; it triggers a full rebuild like the list-changing ids
            // below.
            case -1:
                refreshList();
                break;
            case 40000024:
            case 40000025:
                updateNewFriendCount();
                break;
            case 40030002:
                // Redraws only when arg1 is 0 and arg2 is a normal friend according to
                // FriendManager2.
                if (msg.arg1 == 0 && FriendManager2.isNormalFriend(msg.arg2)) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 40030004:
                if (msg.arg1 == 0 && containsFriend(msg.arg2)) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 40030039:
                if (msg.arg1 == 0 && FriendManager2.isNormalFriend(msg.arg2)) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 40060004:
                if (msg.arg1 == 0) {
                    refreshList();
                }
                break;
            case 40060008:
                refreshList();
                break;
            case 40060011:
                refreshList();
                break;
            case 40060012:
                adapter.notifyDataSetChanged();
                break;
            case 40060018:
                adapter.notifyDataSetChanged();
                break;
            case 40060024:
                adapter.notifyDataSetChanged();
                break;
            case 40060030:
                if (msg.arg1 == 0) {
                    refreshList();
                }
                break;
            case 40060031:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 40710001:
                if (msg.arg1 == 0) {
                    CoupleInfo info = (CoupleInfo) msg.obj;
                    // Only couple info about the current user updates CoupleState and triggers a
                    // rebuild; info about other users is ignored.
                    if (info.getUserId() == MasterManager.getMasterId()) {
                        CoupleState.setCurrentCouple(true, info);
                        refreshList();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            pauseRefresh();
        } else {
            resumeRefresh();
        }
    }

    /**
     * Invoked when the Fragment is no longer visible.
     */
    public void pauseRefresh() {
    }

    /**
     * Invoked when Fragment no longer hidden.
     */
    public void resumeRefresh() {
        updateNewFriendCount();
        if (NetworkHelper.isConnected(getActivity())) {
            Friends.getFriendPropertyCache();
            Friends.getFriendLastUpdCache();
        }
        // The user's own signature is merged as a FriendUpdateInfo, with 1 as its second value,
        // before the rebuild.
        List<FriendUpdateInfo> list = new ArrayList<>();
        list.add(new FriendUpdateInfo(MasterManager.getMasterId(), 1, UserCardManager.getMasterCard().getSignature()));
        FriendManager2.mergeApplies(list);
        refreshList();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        AnalyticsEventQueue.addEvent(312);
        RenlaliaSearchUI.start(getActivity(), 2);
    }

    /**
     * The lock only covers posting the task; the build runs later on the common thread and takes
     * the lock again for the swap.
     */
    private synchronized void refreshList() {
        Dispatcher.runOnCommonThread(this::buildFriendLists);
    }

    private void buildFriendLists() {
        List<Friend> allFriend = FriendManager2.getFriendListSorted();
        List<Friend> onLineFriend = new ArrayList<>();
        final List<Friend> offLineFriend = new ArrayList<>();
        List<Friend> cpFriend = new ArrayList<>();
        // Routing order: the current user goes to the front of online, user 10002 is appended to
        // online, the current couple goes to the couple list, xing friends are skipped here, and
        // everyone else is online when UserState reports a network type above 0, otherwise
        // offline.
        for (Friend item : allFriend) {
            UserState userState;
            if (item.getUserId() == MasterManager.getMasterId()) {
                onLineFriend.add(0, item);
            } else if (item.getUserId() == 10002) {
                onLineFriend.add(item);
            } else if (CoupleState.isCurrentCp(item.getUserId())) {
                cpFriend.add(item);
            } else if (item.getIsXingFriend() == 1) {
                continue;
            } else {
                // 取lastlogindt
                item.setLastLoginDT(UserCardManager.requestCard(item.getUserId(), null).getLastLoginDT());
                userState = FriendManager2.getUserState(item.getUserId());
                if (userState != null && userState.getNetworkType() > 0) {
                    onLineFriend.add(item);
                } else {
                    offLineFriend.add(item);
                }
            }
        }
        // Swapping contents under the fragment lock keeps applyListToAdapter from reading
        // half-filled lists.
        synchronized (this) {
            onlineFriends.clear();
            offlineFriends.clear();
            xingFriends.clear();
            cpFriends.clear();
            onlineFriends.addAll(onLineFriend);
            FriendSorter.sortByLastLogin(offLineFriend);
            offlineFriends.addAll(offLineFriend);
            cpFriends.addAll(cpFriend);
            List<Friend> xingFriendList = FriendManager2.getXingFriendList();
            // If the current couple is a xing friend, that friend replaces the whole couple list
            // and leaves the xing list; the loop breaks right after the removal, so iteration does
            // not continue over the changed list.
            for (Friend xingFriend : xingFriendList) {
                if (CoupleState.isCurrentCp(xingFriend.getUserId())) {
                    xingFriendList.remove(xingFriend);
                    cpFriends.clear();
                    cpFriends.add(xingFriend);
                    break;
                }
            }
            xingFriends.addAll(xingFriendList);
        }
        applyListToAdapter();
    }


    private void applyListToAdapter() {

        runIfActive(new Runnable() {
            @Override
            public void run() {
                synchronized (CircleUI.this) {
                    // Sections are added in display order: couple, xing, online, then offline,
                    // whose title comes from config with the string resource as fallback.
                    adapter.getItems().clear();
                    adapter.addFriends(cpFriends, getAppString(R.string.circle_cp_string));
                    adapter.addFriends(xingFriends, getAppString(R.string.circle_xing_icon));
                    adapter.addFriends(onlineFriends, getAppString(R.string.circle_online_friend));
                    adapter.addFriends(offlineFriends, ConfigKey.getString(ConfigKey.OFFLINE_FRIENDS_LIST_TITLE, getAppString(R.string.circle_offline_friend)));
                }
                adapter.notifyDataSetChanged();
                // The footer counts FriendManager2's whole sorted list, not the rows just added to
                // the adapter.
                updateFriendCount(FriendManager2.getFriendListSorted().size());
            }
        });
    }

    private void updateFriendCount(int len) {
        TextView view = (TextView) emptyView.findViewById(R.id.empty_view_text);
        view.setPadding(0, ViewHelper.dp2px(getActivity(), 15), 0, ViewHelper.dp2px(getActivity(), 70));
        // A positive count is passed through addThousandsSeparators into the friend_num text; 0
        // leaves the text empty.
        if (len > 0) {
            view.setText(String.format(getAppString(R.string.friend_num), ShopGoodsManager.addThousandsSeparators(String.valueOf(len))));
        } else {
            view.setText("");
        }
    }

    private void updateAccompanyDot() {
        if (RedDotSettings.isCircleAccompany()) {
            accompanyRedDot.setVisibility(View.VISIBLE);
        } else {
            accompanyRedDot.setVisibility(View.GONE);
        }
    }

    private void updateNewFriendCount() {
        // The badge shows SessionManager's unread count for the friend item and hides at 0; the
        // accompany dot is refreshed alongside.
        int count = SessionManager.getFriendItem().getUnreadCount();
        newFriendCount.setText(String.valueOf(count));
        newFriendCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        updateAccompanyDot();
    }

    @Override
    public void onTabReselected() {
        // Reselecting the tab jumps back to the top, skipped when the adapter has no rows.
        if (!listView.getAdapter().isEmpty()) {
            listView.setSelection(0);
        }
    }
}
