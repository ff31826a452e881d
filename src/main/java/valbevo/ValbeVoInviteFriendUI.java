/*
 * Shows the user's friends in three sectioned groups and sends a reaction message, tied to the
 * game id from the launch intent, to each friend the user selects. loadFriends filters and groups
 * the sorted friend list and refills the adapter; it needs inviteList, bottomLayout and adapter,
 * which onInitView creates. The adapter handles item clicks and reports the current selection back
 * through onFriendsLoaded, which replaces selectedFriends and updates the button counter. Tapping
 * the button sends one message per selected friend and closes the screen. Incoming messages can
 * reload the list, redraw it, refresh invited ids or close the activity.
 */
package valbevo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import api.cpp.request.Friends;

import chatroom.invite.InviteController;
import chatroom.invite.adapter.RoomInviteFriendAdapter;
import chatroom.invite.selection.InviteSelection;
import chatroom.invite.widget.RoomInviteView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.UserCardManager;
import common.widget.EmptyViewHelper;

import friend.manager.FriendManager2;
import friend.model.FriendListCallback;

import group.chat.GroupInfoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import message.manager.MessageManager;

import share.item.ShareItem;

/**
 * 您画我猜邀请好友
 */

public class ValbeVoInviteFriendUI extends BaseActivity implements View.OnClickListener, FriendListCallback {

    /**
     * The three group lists are cleared and refilled on every loadFriends call and then appended
     * to the adapter in a fixed order.
     */
    private List<Friend> offlineFriends = new ArrayList<>(0);
    private List<Friend> onlineFriends = new ArrayList<>(0);
    private List<Friend> xingFriends = new ArrayList<>(0);
    private PinnedSectionListView inviteList;
    private Button inviteButton;
    /**
     * Used only for the counter in the button label; the adapter's own selection cap is set
     * separately in onInitView.
     */
    private int maxSelectCount;
    private String inviteText;
    private ViewGroup bottomLayout;
    private boolean hasSelectLimit;//是否有选择限制
    private ArrayList<Integer> selectedIds;
    private RoomInviteFriendAdapter adapter;
    /**
     * Holds the latest selection reported by the adapter; its size decides whether the invite
     * button sends anything.
     */
    private List<Friend> selectedFriends;
    /**
     * Read from the "werewolf_id" extra and passed both to sendReactionMessage and to the room
     * invite launched from the header row.
     */
    private int gameId;
    /**
     * Registered in onPreInitView and onResume and removed in onPause; 40120202 is not in this
     * array, so pausing leaves it registered.
     */
    private int[] registeredMessages = new int[]{40060008, 40060001, 40060012, 40120033};

    /**
     * The id is stored under "werewolf_id", the key onPreInitView reads back; no "key_type" extra
     * is set here.
     */
    public static void start(Context context, int gameId) {
        Intent intent = new Intent(context, ValbeVoInviteFriendUI.class);
        intent.putExtra("werewolf_id", gameId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Only the 40060008 case returns true; every other case, including the ones handled here,
        // falls through to return false.
        switch (msg.what) {
            case 40060008:
                // Any other arg1 value is ignored, so the list is rebuilt only when arg1 is 0.
                if (msg.arg1 == 0) {
                    loadFriends();
                }
                return true;
            case 40060001:
            case 40060012:
                adapter.notifyDataSetChanged();
                break;
            case 40120202:
                // The adapter gets a fresh copy of InviteSelection's ids, so later changes to that
                // source do not leak into the adapter's set.
                adapter.setInvitedIds(new HashSet<>(InviteSelection.getAllIds()));
                break;
            case 40120033:
                finish();
                break;
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view setup so onClick and onFriendsLoaded never see a null list.
        selectedFriends = new ArrayList<>(0);
        setContentView(R.layout.ui_room_invite_selector);
        // Registered once for the activity's lifetime, apart from the pause/resume registration of
        // the other ids.
        registerMessages(40120202);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the handlers that onPause removed.
        registerMessages(registeredMessages);
        if (NetworkHelper.isAvailable(this)) {
            // The friend property request is skipped entirely when no network is available.
            Friends.getFriendPropertyCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMessages(registeredMessages);
    }


    private void loadFriends() {
        // Drops an empty view left by an earlier load so repeated loads do not stack them; one is
        // attached again below if the list is still empty.
        if (inviteList.getEmptyView() != null && inviteList.getParent() != null) {
            ((ViewGroup) inviteList.getParent()).removeView(inviteList.getEmptyView());
        }
        // Friends are appended in this sorted order, so each group keeps the same relative order.
        List<Friend> friendList = FriendManager2.getFriendListSorted();
        onlineFriends.clear();
        offlineFriends.clear();
        xingFriends.clear();
        for (Friend friend : friendList) {
            // User 10002 and the current user are never offered for invitation.
            if (friend.getUserId() == 10002 || friend.getUserId() == MasterManager.getMasterId()) {
                continue;
            }
            // Friends with this flag set to 1 go only into their own group and are never checked
            // for online state.
            if (friend.getIsXingFriend() == 1) {
                xingFriends.add(friend);
                continue;
            }
            // Online state comes from the user card read synchronously.
            if (UserCardManager.getCardSync(friend.getUserId(), false).isOnline()) {// 是否在线
                onlineFriends.add(friend);
            } else {
                offlineFriends.add(friend);
            }
        }
        // With all three groups empty, the empty-state view is shown and the bottom button area is
        // hidden so nothing can be sent.
        if (offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty()) {
            EmptyViewHelper.attachEmptyView(inviteList, EmptyViewHelper.createEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender()));
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // The adapter's items are cleared before appending, so sections from a previous load never
        // remain.
        adapter.getItems().clear();
        adapter.appendFriends(xingFriends, getString(R.string.circle_xing_icon));
        adapter.appendFriends(onlineFriends, getString(R.string.circle_online_friend));
        adapter.appendFriends(offlineFriends, getString(R.string.circle_offline_friend));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onInitView() {
        // Must run before loadFriends, which uses inviteList, bottomLayout and adapter.
        inviteList = (PinnedSectionListView) findViewById(R.id.list_friend);
        bottomLayout = (ViewGroup) findViewById(R.id.layout_button);
        inviteList.setShadowVisible(false);
        inviteButton = (Button) findViewById(R.id.apply_friend_button);
        adapter = new RoomInviteFriendAdapter(this);
        adapter.setInvitedIds(new HashSet<>(InviteSelection.getAllIds()));
        // The adapter itself receives item clicks and reports selection changes back to this
        // activity through onFriendsLoaded.
        inviteList.setOnItemClickListener(adapter);
        adapter.setSelectionListener(this);
        // Same value as maxSelectCount in onInitData; if one changes, the button counter and the
        // real cap drift apart.
        adapter.setMaxSelectCount(20);
        inviteButton.setOnClickListener(this);
    }

    @Override
    protected void onPreInitView() {
        registerMessages(registeredMessages);
        if (selectedIds == null) selectedIds = new ArrayList<>();
        // Falls back to 0 when the intent has no "werewolf_id" extra.
        gameId = getIntent().getIntExtra("werewolf_id", 0);
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        // start never sets "key_type", so launches through it always take the type 4 branch with
        // the search icon and the group chat header row.
        int type = getIntent().getIntExtra("key_type", 4);
        if (type == 4) {
            addInviteHeader();
            getHeader().getTitleTextView().setText(getString(R.string.chat_room_title_friends));
        } else {
            getHeader().getTitleTextView().setText(getString(R.string.friends_invite));
        }
        // The header row from addInviteHeader is added before setAdapter, an order that older
        // ListView versions require.
        inviteList.setAdapter(adapter);

        maxSelectCount = 20;
        hasSelectLimit = false;
        inviteText = getString(R.string.friends_right_now_invite);
        // With the cap of 20 this appends "(0/20)" to the invite text; a cap of 1 or less would
        // show no counter.
        inviteButton.setText(inviteText + (maxSelectCount > 1 ? "(" + "0" + "/" + maxSelectCount + ")" : ""));
        // Initial load; later reloads come from message 40060008 with arg1 equal to 0.
        loadFriends();
    }

    private void addInviteHeader() {
        getHeader().getRightImageButton().setImageResource(R.drawable.icon_search);
        // The header row is added only when the current user's group info reports isCreate;
        // clicking it opens the room invite with this game id.
        if (GroupInfoManager.getGroupInfoOrDefault(MasterManager.getMasterId()).isCreate()) {
            RoomInviteView dynamicGroupView = new RoomInviteView(this);
            dynamicGroupView.setModel(new ShareItem(getString(R.string.share_invite_group_chat), R.drawable.share_room_myroom_normal, null));
            dynamicGroupView.getArrow().setVisibility(View.VISIBLE);
            dynamicGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteController.launchRoomInvite(getContext(), 2, gameId, 0L, 0);
                }
            });
            inviteList.addHeaderView(dynamicGroupView);
        }
    }

    @Override
    public void onFriendsLoaded(List<Friend> friendList) {
        // A null list is treated as an empty selection.
        selectedFriends.clear();
        if (friendList != null) {
            for (Friend friend : friendList) {
                selectedFriends.add(friend);
            }
        }
        // For example, three selected friends give the invite text followed by "(3/20)".
        inviteButton.setText(inviteText + (maxSelectCount > 1 ? "(" + (friendList != null ? friendList.size() : 0)
                + "/" + maxSelectCount + ")" : ""));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_friend_button) {
            // An empty selection shows a toast and returns without closing the screen.
            if (selectedFriends.size() == 0) {
                showToast(R.string.friends_no_choice);
                return;
            }
            // When showNetworkUnavailableIfNeed returns true, nothing is sent and no success toast
            // appears, but the activity still finishes below.
            if (!showNetworkUnavailableIfNeed()) {
                int[] userIds = new int[selectedFriends.size()];
                for (int i = 0; i < selectedFriends.size(); i++) {
                    userIds[i] = selectedFriends.get(i).getUserId();
                    // One reaction message per selected friend, each carrying the same game id.
                    MessageManager.sendReactionMessage(gameId, userIds[i]);
                }
                showToast(this.getString(R.string.friends_invite_success));
            }
            // Runs whether or not the messages were sent.
            finish();
        }
    }
}
