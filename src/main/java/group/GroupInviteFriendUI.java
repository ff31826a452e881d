/*
 * Lets the user pick friends to invite into a group and sends the invitation. The friend list is
 * split into Xing, online and offline sections, leaving out user 10002 and the current user. It is
 * built in onInitData and rebuilt whenever message 40060008 arrives with arg1 0. The adapter
 * reports the current selection through onFriendsLoaded. The invite button first adds the selected
 * ids to GroupManager, then opens a transaction that removes those ids again on a failing result,
 * sends the request and closes the screen.
 */
package group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import api.cpp.request.Friends;
import api.cpp.request.GroupRequest;

import chatroom.invite.adapter.RoomInviteFriendAdapter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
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
import group.chat.GroupManager;
import group.chat.GroupMemberCache;

import java.util.ArrayList;
import java.util.List;

public class GroupInviteFriendUI extends BaseActivity implements View.OnClickListener, FriendListCallback {

    private PinnedSectionListView friendListView;
    /**
     * These three lists are reused across rebuilds: each refreshFriendList clears and refills them
     * before handing them to the adapter.
     */
    private List<Friend> offlineFriends = new ArrayList<Friend>(0);
    private List<Friend> onlineFriends = new ArrayList<Friend>(0);
    private List<Friend> xingFriends = new ArrayList<>(0);
    /**
     * Holds a copy of the adapter's current selection. It is replaced as a whole on each
     * onFriendsLoaded call.
     */
    private List<Friend> selectedFriends;
    private RoomInviteFriendAdapter friendAdapter;
    private Button inviteButton;
    private String inviteButtonText;
    private ViewGroup buttonLayout;
    private int maxInviteCount;
    private int roomId;

    /**
     * Registered in onPreInitView and again in onResume, and unregistered in onPause.
     */
    private int[] messageIds = {40060008, 40060001, 40060012};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40060008:
                // Only arg1 0 rebuilds the list. The message counts as handled either way.
                if (msg.arg1 == 0) {
                    refreshFriendList();
                }
                return true;

            case 40060001:
            // These only redraw the existing rows. The section contents are left unchanged.
            case 40060012:
                friendAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return false;
    }

    public static void start(Context context, int roomId) {
        Intent intent = new Intent(context, GroupInviteFriendUI.class);
        intent.putExtra("GROUP_ROOM_ID", roomId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedFriends = new ArrayList<Friend>(0);
        setContentView(R.layout.ui_group_invite_friend);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerMessages(messageIds);
        // The friend property cache is requested only while the network is available.
        if (NetworkHelper.isAvailable(this)) {
            Friends.getFriendPropertyCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    private void refreshFriendList() {
        // Removes any earlier empty tip from the parent, so a tip added for an empty list does not
        // stay after friends appear.
        if (friendListView.getEmptyView() != null) {
            if (friendListView.getParent() != null) {
                ((ViewGroup) friendListView.getParent()).removeView(friendListView.getEmptyView());
            }
        }
        List<Friend> friends = FriendManager2.getFriendListSorted();
        onlineFriends.clear();
        offlineFriends.clear();
        xingFriends.clear();
        for (final Friend friend : friends) {
            // User 10002 and the current user are never listed.
            if (friend.getUserId() != 10002 && friend.getUserId() != MasterManager.getMasterId()) {
                // Xing friends go into their own section before any online check, so their card is
                // never requested here.
                if (friend.getIsXingFriend() == 1) {
                    xingFriends.add(friend);
                    continue;
                }
                // Online status comes from the card returned by UserCardManager.requestCard and
                // decides between the online and offline sections.
                UserCard card = UserCardManager.requestCard(friend.getUserId(), null);
                if (card.isOnline()) {
                    onlineFriends.add(friend);
                } else {
                    offlineFriends.add(friend);
                }
            }
        }
        // Xing friends count here too. The empty tip is shown and the invite button is hidden only
        // when all three sections are empty.
        if (offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty()) {
            EmptyViewHelper.setEmptyView(this.friendListView, EmptyViewHelper.createEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender()));
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        // Rebuilt from scratch in a fixed order: Xing, then online, then offline, each under its
        // own section title.
        friendAdapter.getItems().clear();
        friendAdapter.appendFriends(xingFriends, getString(R.string.circle_xing_icon));
        friendAdapter.appendFriends(onlineFriends, getString(R.string.circle_online_friend));
        friendAdapter.appendFriends(offlineFriends, getString(R.string.circle_offline_friend));
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);
        Intent intent = getIntent();
        // 0 is used when the extra is missing.
        roomId = intent.getIntExtra("GROUP_ROOM_ID", 0);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.chat_room_title_friends));
        friendListView = (PinnedSectionListView) findViewById(R.id.list_friend);
        buttonLayout = (ViewGroup) findViewById(R.id.layout_button);
        friendListView.setShadowVisible(false);
        inviteButton = (Button) findViewById(R.id.apply_friend_button);

        friendAdapter = new RoomInviteFriendAdapter(this, roomId);
        // Current members from GroupMemberCache are shown as disabled. Ids known to GroupManager
        // are marked as already invited.
        friendAdapter.setDisabledUserIds(GroupMemberCache.getMemberIds(roomId));
        friendListView.setOnItemClickListener(friendAdapter);
        friendAdapter.setSelectionListener(this);
        friendAdapter.setInvitedIds(GroupManager.getMemberIds(roomId));
        // Matches maxInviteCount set in onInitData, so the button counter and the adapter use the
        // same 20 limit.
        friendAdapter.setMaxSelectCount(20);
        inviteButton.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        friendListView.setAdapter(friendAdapter);
        maxInviteCount = 20;
        inviteButtonText = getString(R.string.friends_right_now_invite);
        // With the limit of 20, the button starts as the invite text followed by "(0/20)". A limit
        // of 1 or less drops the counter.
        inviteButton.setText(inviteButtonText + (maxInviteCount > 1 ? "(0/" + maxInviteCount + ")" : ""));
        refreshFriendList();
    }

    @Override
    public void onFriendsLoaded(List<Friend> friends) {
        // Replaces the previous selection, and null clears it. For example, three selected friends
        // make the label read "(3/20)".
        selectedFriends.clear();
        if (friends != null) {
            for (Friend friend : friends) {
                selectedFriends.add(friend);
            }
        }
        inviteButton.setText(inviteButtonText + (maxInviteCount > 1 ? ("(" + (friends != null ? friends.size() : 0) + "/" + maxInviteCount + ")") : ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_friend_button:
                if (selectedFriends.size() == 0) {
                    showToast(R.string.friends_no_choice);
                } else {
                    if (!showNetworkUnavailableIfNeed()) {
                        List<Friend> invitedFriends = new ArrayList<Friend>();
                        for (int i = 0; i < selectedFriends.size(); i++) {
                            // Only friends for whom addMemberId returns true are invited. The rest
                            // are skipped.
                            if (GroupManager.addMemberId(roomId, selectedFriends.get(i).getUserId())) {
                                invitedFriends.add(selectedFriends.get(i));
                            }
                        }
                        final int[] userIds = new int[invitedFriends.size()];
                        for (int i = 0; i < invitedFriends.size(); i++) {
                            userIds[i] = invitedFriends.get(i).getUserId();
                        }
                        if (userIds.length > 0) {
                            // The transaction is keyed by room id with a 15000 ms timeout. A
                            // non-zero Integer result removes the ids added above again. A timeout
                            // or a zero result leaves them in place.
                            TransactionManager.newTransaction("inviteJoinGroup" + roomId, null, 15000L, new ClientTransaction.TransactionListener() {
                                @Override
                                public void onTransactionCreated(Object key, boolean repeated) {
                                }

                                @Override
                                public void onTransactionCompleted(Object key, Object result) {
                                    if (result instanceof Integer && (Integer) result != 0) {
                                        for (int id : userIds) {
                                            GroupManager.removeMemberId(roomId, id);
                                        }
                                    }
                                }

                                @Override
                                public void onTransactionTimeout(Object key) {
                                }
                            });
                            // The group name is taken from GroupInfoManager's info for the room,
                            // or its default.
                            GroupRequest.inviteJoinGroup(userIds, roomId, GroupInfoManager.getGroupInfoOrDefault(roomId).getName());
                        }
                    }
                    // The screen closes after any non-empty selection, whether or not a request
                    // was sent.
                    finish();
                }
                break;

            default:
                break;
        }
    }

}
