/*
 * Shows the user's friends in a sectioned list where up to a configured number can be picked, then
 * either returns the chosen user ids to the caller or, when launched with share extras, opens a
 * chat with the one chosen friend carrying the shared image or text. Callers fill a
 * FriendSelectorParams whose toIntent extras are read back in onPreInitView; onInitView configures
 * the adapter from them and onInitData fills it through showFriends. showFriends sorts friends
 * into CP, xing, online and offline sections, or one flat list when classify is off. The adapter
 * reports selection changes through onFriendsLoaded, which keeps selectedFriends and the header
 * confirm button in step, and registered messages redraw or rebuild the list while the screen is
 * in the foreground.
 */
package friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import api.cpp.request.Friends;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.UserCardManager;
import common.prefs.UserSettings;
import common.widget.EmptyViewHelper;

import couple.relation.CoupleState;

import friend.adapter.FriendSelectorAdapter;
import friend.manager.FriendManager2;
import friend.model.FriendListCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import message.ChatUI;

import moment.MomentEditUI;

import search.loader.SearchHelper;
import search.widget.SearchHeaderView;

/**
 * 好友选择（从好友列表中选择n个好友）
 */
public class FriendSelectorUI extends BaseActivity implements FriendListCallback {

    /**
     * Made visible only when a search keyword matches nothing; an empty list with no keyword gets
     * the EmptyViewHelper placeholder instead.
     */
    private RelativeLayout emptyView;
    private PinnedSectionListView listView;
    private FriendSelectorAdapter adapter;
    /**
     * Last text typed in the search header; while null or empty the full sorted list is shown, and
     * handleMessage reuses it so a rebuild keeps the current filter.
     */
    private String searchKeyword;
    private boolean isShare = false;//判断是否是从分享进入的好友选择页
    /**
     * The four section buckets, cleared and refilled on every showFriends call before being handed
     * to the adapter.
     */
    private List<Friend> offlineFriends = new ArrayList<>(0);
    private List<Friend> onlineFriends = new ArrayList<>(0);
    private List<Friend> xingFriends = new ArrayList<>(0);
    private List<Friend> cpFriends = new ArrayList<>(0);
    /**
     * Copy of the adapter's current selection, created in onCreate; onHeaderRightButtonClick reads
     * it to build the result.
     */
    private List<Friend> selectedFriends;
    /**
     * Rebuilt from the intent extras in onPreInitView, so it holds the defaults for any extra the
     * caller left out.
     */
    private FriendSelectorParams params;
    /**
     * 1 when started from a MomentEditUI through start(Activity, ...), which adds the search
     * header; 0 otherwise.
     */
    private int from;

    private String shareText, sharePath;

    /**
     * Registered in onPreInitView and onResume and unregistered in onPause, so handleMessage only
     * runs while the screen is in the foreground.
     */
    private int[] messageIds = new int[]{
            40060008,
            40060001,
            40060012
    };

    /**
     * Options a caller sets before start: count is the selection limit (1 switches the adapter to
     * single select), classify splits the list into sections, filterIds are passed to the adapter
     * as disabled ids, selectedIds are preselected, netState toggles the network type display, and
     * payload is sent back unchanged with the result.
     */
    public static class FriendSelectorParams {
        public String topTitle;
        public String buttonTitle;
        public int count;
        public boolean classify = true;
        public boolean online;
        public Serializable payload;
        public int roomId;
        public boolean netState = true;
        public ArrayList<Integer> filterIds;
        public ArrayList<Integer> selectedIds;

        /**
         * Each field goes under a key that onPreInitView reads back, so adding a field means
         * changing both sides; filterIds and selectedIds may be written as null and are replaced
         * by empty lists on the reading side.
         */
        public Intent toIntent() {
            Intent intent = new Intent();
            intent.putExtra("friend_selector_top_title", topTitle);
            intent.putExtra("friend_selector_button_title", buttonTitle);
            intent.putExtra("friend_selector_count", count);
            intent.putExtra("friend_selector_online", online);
            intent.putExtra("friend_selector_roomid", roomId);
            intent.putExtra("friend_selector_payload", payload);
            intent.putExtra("friend_selector_filterids", filterIds);
            intent.putExtra("friend_selector_selected_friends", selectedIds);
            intent.putExtra("friend_selector_classify", classify);
            intent.putExtra("friend_selector_net_state", netState);
            return intent;
        }
    }

    /**
     * The result reaches the caller's onActivityResult under requestCode; only a MomentEditUI
     * caller gets the from extra set to 1.
     */
    public static void start(Activity context, FriendSelectorParams params, int requestCode) {
        Intent intent = params.toIntent();
        if (context instanceof MomentEditUI) {//动态内带来的好友选择,来自动态,区别对待
            intent.putExtra("friend_selector_from", 1);
        }
        intent.setClass(context, FriendSelectorUI.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Never sets the from extra, so a selector opened from a fragment has no search header; the
     * result goes to the fragment's onActivityResult.
     */
    public static void start(Fragment fragment, FriendSelectorParams params, int requestCode) {
        Intent intent = params.toIntent();
        intent.setClass(fragment.getActivity(), FriendSelectorUI.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedFriends = new ArrayList<>(0);

        setContentView(R.layout.ui_friend_selector);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers the messages that onPause dropped.
        registerMessages(messageIds);

        if (NetworkHelper.isAvailable(FriendSelectorUI.this)) {
            // The friend property cache is requested only when the device reports an available
            // network.
            Friends.getFriendPropertyCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);

        params = new FriendSelectorParams();
        params.topTitle = getIntent().getStringExtra("friend_selector_top_title");
        params.buttonTitle = getIntent().getStringExtra("friend_selector_button_title");
        // Defaults used when an extra is missing: count 4, online true, roomId 0, classify true
        // and netState true.
        params.count = getIntent().getIntExtra("friend_selector_count", 4);
        params.online = getIntent().getBooleanExtra("friend_selector_online", true);
        params.payload = getIntent().getSerializableExtra("friend_selector_payload");
        params.roomId = getIntent().getIntExtra("friend_selector_roomid", 0);
        params.filterIds = getIntent().getIntegerArrayListExtra("friend_selector_filterids");
        params.selectedIds = getIntent().getIntegerArrayListExtra("friend_selector_selected_friends");
        params.classify = getIntent().getBooleanExtra("friend_selector_classify", true);
        params.netState = getIntent().getBooleanExtra("friend_selector_net_state", true);
        from = getIntent().getIntExtra("friend_selector_from", 0);

        // Null lists are swapped for empty ones so the size() check in onInitData and the adapter
        // setters always receive a list.
        if (params.filterIds == null) {
            params.filterIds = new ArrayList<>();
        }
        if (params.selectedIds == null) {
            params.selectedIds = new ArrayList<>();
        }

        // Share mode starts when either share extra is non-empty and overrides the caller's title,
        // button, count and online values; count 1 fits onHeaderRightButtonClick, which only uses
        // the first selected id in this mode.
        isShare = !TextUtils.isEmpty(getIntent().getStringExtra("extra_share_text"))
                || !TextUtils.isEmpty(getIntent().getStringExtra("extra_share_path"));
        if (isShare) {
            params.topTitle = getString(R.string.chat_room_title_friends);
            params.buttonTitle = getString(R.string.common_ok);
            params.count = 1;
            params.online = false;
            shareText = getIntent().getStringExtra("extra_share_text");
            sharePath = getIntent().getStringExtra("extra_share_path");
        }
        AppLogger.d("dly", "onPreInitView, mPayload is null ? " + (params.payload == null), false);
    }

    @Override
    protected void onInitView() {
        emptyView = (RelativeLayout) findViewById(R.id.rl_friend_select_empty);
        listView = (PinnedSectionListView) findViewById(R.id.list_friend);

        listView.setShadowVisible(false);
        adapter = new FriendSelectorAdapter(this);
        adapter.setShowNetworkType(params.netState);
        // A count of 1 turns on single selection; the same count is also the adapter's selection
        // limit.
        adapter.setSingleSelect(params.count == 1);
        adapter.setMaxSelectCount(params.count);
        // The raw List cast lets the Integer list reach the setter; these ids are handed to the
        // adapter as disabled.
        adapter.setDisabledUserIds((List) params.filterIds);
        adapter.setSelectedUserIds(params.selectedIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // The adapter reports each selection change back through
        // FriendListCallback.onFriendsLoaded.
        adapter.setSelectionListener(this);
        // Left false unless the search header below is added as the list's first row, in which
        // case it is switched to true.
        adapter.setFirstItemDisabled(false);
        if (from == 1) {//动态内来的好友选择，添加搜索
            View headerView = View.inflate(this, R.layout.header_friend_select, null);
            listView.addHeaderView(headerView);
            adapter.setFirstItemDisabled(true);
            SearchHeaderView searchHeaderView = (SearchHeaderView) headerView.findViewById(R.id.search_header);
            searchHeaderView.setHint(getString(R.string.friends_search_hint));
            searchHeaderView.setLlSearchRootPaddingTop(10);
            searchHeaderView.setTextWatcher(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit empties the adapter items before refilling, so showFriends starts
                    // its sections from an empty adapter.
                    searchKeyword = s.toString();
                    adapter.getItems().clear();
                    // Clearing the text restores the full sorted list with no keyword; any other
                    // text shows SearchHelper's matches and passes the keyword on to the adapter.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        List<Friend> friends = FriendManager2.getFriendListSorted();
                        loadFriends(friends);
                    } else {
                        List<Friend> friends = SearchHelper.searchFriends(searchKeyword);
                        showFriends(friends, searchKeyword);
                    }
                }
            });
        }
    }

    @Override
    protected void onInitData() {
        // Header with a left icon, a title text and a right text button that acts as the confirm
        // button.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(params.topTitle);
        getHeader().getRightView().setText(params.buttonTitle);
        // Confirm stays disabled until something is selected; preselected ids let it start
        // enabled.
        if (params.selectedIds.size() == 0) {
            getHeader().getRightView().setEnabled(false);
        }

        // The first fill does not clear the adapter; it relies on the adapter still being empty at
        // this point.
        List<Friend> friends = FriendManager2.getFriendListSorted();
        loadFriends(friends);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // 40060001 and 40060012 only redraw rows with the current data and fall through to return
        // false; 40060008 rebuilds the list only when arg1 is 0, but returns true for any arg1.
        switch (msg.what) {
            case 40060001:
            case 40060012:
                adapter.notifyDataSetChanged();
                break;

            case 40060008:
                if (msg.arg1 == 0) {
                    adapter.getItems().clear();
                    // Drops selected friends that are no longer normal friends before the list is
                    // rebuilt, updating the confirm button to match.
                    updateConfirmButton();

                    if (TextUtils.isEmpty(searchKeyword)) {
                        List<Friend> friends = FriendManager2.getFriendListSorted();
                        loadFriends(friends);
                    } else {
                        List<Friend> friends = SearchHelper.searchFriends(searchKeyword);
                        showFriends(friends, searchKeyword);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * An empty keyword makes an empty result show the no-friends placeholder rather than the
     * search empty view.
     */
    private void loadFriends(List<Friend> friends) {
        showFriends(friends, "");
    }

    private void showFriends(List<Friend> friends, String searchKeyword) {
        // Detaches any empty view installed by an earlier call so it does not stay over the new
        // data; EmptyViewHelper may attach a new one further down.
        if (listView.getEmptyView() != null && listView.getParent() != null) {
            ((ViewGroup) listView.getParent()).removeView(listView.getEmptyView());
        }
        onlineFriends.clear();
        offlineFriends.clear();
        xingFriends.clear();
        cpFriends.clear();
        for (Friend friend : friends) {
            // Skips the current user's own id and the fixed id 10002.
            if (friend.getUserId() == 10002 || friend.getUserId() == MasterManager.getMasterId()) {
                continue;
            }
            // With classify off every remaining friend goes into onlineFriends as one flat list,
            // whatever their state.
            if (!params.classify) {
                onlineFriends.add(friend);
                continue;
            }
            // Checks run in priority order, current CP, then xing, then online or offline, so a
            // friend who is both a CP and a xing friend lands only in cpFriends.
            if (CoupleState.isCurrentCp(friend.getUserId())) {
                cpFriends.add(friend);
                continue;
            }
            if (friend.getIsXingFriend() == 1) {
                xingFriends.add(friend);
                continue;
            }
            // Online state comes from the user card returned by UserCardManager.requestCard.
            if (UserCardManager.requestCard(friend.getUserId(), null).isOnline()) {
                onlineFriends.add(friend);
            } else {
                offlineFriends.add(friend);
            }
        }

        // A current CP on the xing list, once the first pass has put a CP in cpFriends, replaces it
        // and is removed from xingFriends, so the CP section holds at most this one friend. This runs
        // even when classify is off, but cpFriends and xingFriends are not shown then.
        for (Friend friend : FriendManager2.getXingFriendList()) {
            if (CoupleState.isCurrentCp(friend.getUserId()) && !cpFriends.isEmpty()) {
                xingFriends.remove(friend);
                cpFriends.clear();
                cpFriends.add(friend);
                break;
            }
        }

        // Hidden first so a previous search's empty view does not survive; it is shown again only
        // when all four buckets are empty and a keyword is set.
        emptyView.setVisibility(View.GONE);
        if (offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty() && cpFriends.isEmpty()) {// 没有好友
            if (TextUtils.isEmpty(searchKeyword)) {
                EmptyViewHelper.setEmptyView(listView, EmptyViewHelper.createEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender()));
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // Classify off hands the flat list to setFriends; classify on appends four titled sections
        // in the order CP, xing, online, offline, empty ones included.
        if (!params.classify) {
            adapter.setFriends(onlineFriends, false);
        } else {
            adapter.appendFriends(cpFriends, getString(R.string.circle_cp_string));
            adapter.appendFriends(xingFriends, getString(R.string.circle_xing_icon));
            adapter.appendFriends(onlineFriends, getString(R.string.circle_online_friend));
            adapter.appendFriends(offlineFriends, getString(R.string.circle_offline_friend));
        }
        adapter.setSearchKeyword(searchKeyword);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFriendsLoaded(List<Friend> selectedFriends) {
        this.selectedFriends.clear();
        if (selectedFriends != null) {
            this.selectedFriends.addAll(selectedFriends);
        }

        updateConfirmButton();
    }

    private void updateConfirmButton() {
        // Removes each entry whose user FriendManager2 no longer treats as a normal friend, then
        // enables confirm only if any remain; with two selected and one of them gone, one remains
        // and the button stays enabled.
        Iterator<Friend> iterator = selectedFriends.iterator();
        while (iterator.hasNext()) {
            if (!FriendManager2.isNormalFriend(iterator.next().getUserId())) {
                iterator.remove();
            }
        }
        if (selectedFriends != null) {
            if (selectedFriends.size() == 0) {
                getHeader().getRightView().setEnabled(false);
            } else {
                getHeader().getRightView().setEnabled(true);
            }
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        // Also guards the case where confirm is clicked with nothing selected, showing a toast and
        // leaving the screen open.
        if (selectedFriends.size() == 0) {
            showToast(R.string.friends_no_choice);
            return;
        }
        // Ids are copied in the order the selection list holds them.
        int[] userIds = new int[selectedFriends.size()];
        for (int i = 0; i < selectedFriends.size(); i++) {
            userIds[i] = selectedFriends.get(i).getUserId();
        }

        // Share mode uses only the first id, prefers the image path over the text when both are
        // set, and finishes without setting a result.
        if (isShare) {
            if (!TextUtils.isEmpty(sharePath)) {
                ChatUI.startWithPendingImage(this, userIds[0], sharePath);
            } else {
                ChatUI.startWithPendingText(this, userIds[0], shareText);
            }
            finish();
        } else {
            AppLogger.d("dly", "onClick, mPayload is null ? " + (params.payload == null), false);
            // The ids go back as an int array under friend_selector_userid_list, together with the
            // caller's payload echoed unchanged so the caller can tie the result to its request.
            Intent data = new Intent();
            data.putExtra("friend_selector_userid_list", userIds);
            data.putExtra("friend_selector_payload", params.payload);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
