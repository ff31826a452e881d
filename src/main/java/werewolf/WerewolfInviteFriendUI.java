/*
 * Shows the user's friends in three titled sections and lets them pick up to twenty to invite into
 * the werewolf game whose id the launching intent carries. onPreInitView reads that id and
 * registers for messages, onInitView wires the list, adapter and button, and onInitData builds the
 * header and fills the list through refreshFriendList. The adapter gets this activity as its
 * selection listener, and onFriendsLoaded mirrors the reported list into selectedFriends and the
 * button counter. The button sends one interaction message per selected friend and closes the
 * screen, while handleMessage rebuilds, repaints or closes it as messages arrive.
 */
package werewolf;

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
import common.util.UserCardManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViewHelper;

import friend.manager.FriendManager2;
import friend.model.FriendListCallback;

import group.chat.GroupInfoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import message.manager.MessageManager;

import share.item.ShareItem;

public class WerewolfInviteFriendUI extends BaseActivity implements
        View.OnClickListener, FriendListCallback {

    /**
     * Per-refresh buckets: refreshFriendList clears and refills all three each time, then hands
     * them to the adapter in the order xing, online, offline.
     */
    private List<Friend> offlineFriends = new ArrayList<>(0);
    private List<Friend> onlineFriends = new ArrayList<>(0);
    private List<Friend> xingFriends = new ArrayList<>(0);
    private PinnedSectionListView friendListView;
    private ViewGroup buttonLayout;
    private Button applyButton;
    private RoomInviteFriendAdapter friendAdapter;
    private int maxCount;
    private String buttonText;
    private ArrayList<Integer> selectedUserIds;
    private int werewolfId;
    private boolean pendingInvite;
    private List<Friend> selectedFriends;
    /**
     * Registered in onPreInitView and onResume and unregistered in onPause; 40120202 is registered
     * separately in onCreate, outside this array.
     */
    private int[] messageIds = new int[]{40060008, 40060001, 40060012, 40120033};

    /**
     * key_type is not put here, so onInitData falls back to 4 and shows the share header; the id
     * is read back in onPreInitView.
     */
    public static void start(Context context, int werewolfId) {
        Intent starter = new Intent(context, WerewolfInviteFriendUI.class);
        starter.putExtra("werewolf_id", werewolfId);
        context.startActivity(starter);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40060008:
                // Only arg1 == 0 triggers a rebuild, yet this case returns true either way; every
                // other case leaves the switch and returns false.
                if (msg.arg1 == 0) {
                    refreshFriendList();
                }
                return true;
            case 40060001:
            case 40060012:
                friendAdapter.notifyDataSetChanged();
                break;
            case 40120202:
                // Wraps a fresh HashSet around InviteSelection's ids, so the adapter holds its own
                // set rather than the shared collection.
                WerewolfInviteFriendUI.this.friendAdapter.setInvitedIds(new HashSet(InviteSelection.getAllIds()));
                friendAdapter.notifyDataSetChanged();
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
        selectedFriends = new ArrayList<>(0);
        setContentView(R.layout.ui_room_invite_selector);
        registerMessages(40120202);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerMessages(messageIds);
        if (NetworkHelper.isAvailable(this)) {
            Friends.getFriendPropertyCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    // 刷新好友列表
    private void refreshFriendList() {
        // Detaches an empty view left by an earlier refresh before rebuilding, since a new one is
        // attached below only when all three groups end up empty.
        if (friendListView.getEmptyView() != null && friendListView.getParent() != null) {
            ((ViewGroup) friendListView.getParent()).removeView(friendListView.getEmptyView());
        }
        List<Friend> friendList = FriendManager2.getFriendListSorted();
        onlineFriends.clear();
        offlineFriends.clear();
        xingFriends.clear();
        for (Friend friend : friendList) {
            // The current user and user id 10002 are left out of every section, so neither can be
            // selected.
            if (friend.getUserId() == 10002 || friend.getUserId() == MasterManager.getMasterId()) {
                continue;
            }
            // A value of 1 takes priority over online status: such friends go to their own section
            // without any card lookup.
            if (friend.getIsXingFriend() == 1) {
                xingFriends.add(friend);
            } else {
                // Online state is whatever the card from UserCardManager reports at refresh time;
                // the list is not regrouped later unless refreshFriendList runs again.
                boolean isOnLine = UserCardManager.requestCard(friend.getUserId(), null).isOnline();
                if (isOnLine) {
                    onlineFriends.add(friend);
                } else {
                    offlineFriends.add(friend);
                }
            }
        }

        if (offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty()) {
            EmptyViewHelper.setEmptyView(friendListView,
                    EmptyViewHelper.createEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender()));
            // With nothing to show, the invite button is hidden along with its counter.
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        // Clearing first makes each refresh replace the entries rather than append duplicates;
        // each appendFriends call gets its section title.
        friendAdapter.getItems().clear();
        friendAdapter.appendFriends(xingFriends, getString(R.string.circle_xing_icon));
        friendAdapter.appendFriends(onlineFriends, getString(R.string.circle_online_friend));
        friendAdapter.appendFriends(offlineFriends, getString(R.string.circle_offline_friend));
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onInitView() {
        friendListView = (PinnedSectionListView) findViewById(R.id.list_friend);
        buttonLayout = (ViewGroup) findViewById(R.id.layout_button);
        friendListView.setShadowVisible(false);
        applyButton = (Button) findViewById(R.id.apply_friend_button);
        friendAdapter = new RoomInviteFriendAdapter(this);
        HashSet<Integer> modifyIds = new HashSet(InviteSelection.getAllIds());
        friendAdapter.setInvitedIds(modifyIds);
        friendListView.setOnItemClickListener(friendAdapter);
        friendAdapter.setSelectionListener(this);
        // Same cap as maxCount in onInitData, which only drives the label; the two values must
        // stay equal for the counter to be accurate.
        friendAdapter.setMaxSelectCount(20);
        applyButton.setOnClickListener(this);
    }

    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);
        if (selectedUserIds == null) {
            selectedUserIds = new ArrayList<>();
        }
        // Defaults to 0 when the intent carries no id; that value is then sent with every invite.
        werewolfId = getIntent().getIntExtra("werewolf_id", 0);
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        // A missing key_type counts as 4, which adds the search icon and the optional group-chat
        // row.
        int type = getIntent().getIntExtra("key_type", 4);
        if (type == 4) {
            addShareHeader();
            getHeader().getTitleView().setText(getString(R.string.chat_room_title_friends));
        } else {
            getHeader().getTitleView().setText(getString(R.string.friends_invite));
        }
        friendListView.setAdapter(friendAdapter);
        maxCount = 20;
        pendingInvite = false;
        buttonText = getString(R.string.friends_right_now_invite);
        // The counter is shown only while maxCount > 1; with 20 and nothing selected the label
        // reads buttonText followed by "(0/20)".
        applyButton.setText(buttonText + (maxCount > 1 ? "(" + 0 + "/" + maxCount + ")" : ""));
        refreshFriendList();
    }

    private void addShareHeader() {
        getHeader().getIconView().setImageResource(R.drawable.icon_search);
        // The group-chat row is added only when the current user's group info reports isCreate();
        // otherwise the list has no header row.
        if(GroupInfoManager.getGroupInfoOrDefault(MasterManager.getMasterId()).isCreate()){
            RoomInviteView inviteGroupChatView = new RoomInviteView(this);
            ShareItem shareItem = new ShareItem(getString(R.string.share_invite_group_chat), R.drawable.share_room_myroom_normal, null);
            inviteGroupChatView.setModel(shareItem);
            inviteGroupChatView.getArrow().setVisibility(View.VISIBLE);
            inviteGroupChatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteController.launchRoomInvite(getContext(), 2, werewolfId, 0L, 0);
                }
            });
            friendListView.addHeaderView(inviteGroupChatView);
        }
    }

    /* 好友选择回调 */
    @Override
    public void onFriendsLoaded(List<Friend> friends) {
        // Replaces rather than merges, so selectedFriends always equals the latest list reported;
        // a null list empties it.
        selectedFriends.clear();
        if (friends != null) {
            for (Friend friend : friends) {
                selectedFriends.add(friend);
            }
        }
        // Three selected friends give buttonText + "(3/20)"; a null list counts as 0.
        applyButton.setText(buttonText + (maxCount > 1 ? "(" + (friends != null ? friends.size() : 0) + "/" + maxCount + ")" : ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_friend_button:
                // With no selection the screen stays open so the user can still choose.
                if (selectedFriends.size() == 0) {
                    showToast(R.string.friends_no_choice);
                    return;
                }
                // When the network check returns true, no messages are sent and no success toast
                // is shown, but the screen still closes below.
                if (!showNetworkUnavailableIfNeed()) {
                    int[] userIds = new int[selectedFriends.size()];
                    for (int i = 0; i < selectedFriends.size(); i++) {
                        userIds[i] = selectedFriends.get(i).getUserId();
                        MessageManager.sendInteractionMessage(werewolfId, userIds[i]);
                    }
                    showToast(getString(R.string.friends_invite_success));
                }
                // Reached whether or not invites went out, once at least one friend was selected.
                finish();
                break;
        }

    }
}
