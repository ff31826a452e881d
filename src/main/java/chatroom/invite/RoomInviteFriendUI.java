/*
 * Activity listing the user's friends in three sections so that up to 20 can be picked and invited
 * into a chat room. refreshFriends rebuilds the sections from FriendManager2's sorted list and
 * runs again when message 40060008 arrives with arg1 0. The activity registers itself as the
 * adapter's selection listener, and onFriendsLoaded keeps selectedFriends and the button count in
 * step. The apply button sends only the IDs that InviteSelection returns. The header search button
 * opens InviteUserSearchUI with the same room values.
 */
package chatroom.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.Friends;

import chatroom.core.manager.ChatRoomManager;
import chatroom.invite.adapter.RoomInviteFriendAdapter;
import chatroom.invite.selection.InviteSelection;
import chatroom.invite.widget.RoomInviteView;

import cn.jiubanapp.android.R;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import share.item.ShareItem;

public class RoomInviteFriendUI extends BaseActivity implements View.OnClickListener, FriendListCallback{
	private PinnedSectionListView friendListView;
	private ViewGroup bottomBar;
	private Button applyButton;
	private RoomInviteFriendAdapter friendAdapter;
	
	/**
	 * The three sections are rebuilt by refreshFriends; a friend with getIsXingFriend() == 1 goes
	 * to xingFriends whatever its online state.
	 */
	private List<Friend> offlineFriends = new ArrayList<Friend>(0);
	private List<Friend> onlineFriends = new ArrayList<Friend>(0);
	private List<Friend> xingFriends = new ArrayList<Friend>(0); 
	/**
	 * Created in onCreate; its contents are replaced by each onFriendsLoaded call.
	 */
	private List<Friend> selectedFriends;
	
	private ArrayList<Integer> selectedIds;
	private String inviteButtonText;	
	/**
	 * Set to 20 in onInitData, matching the adapter's setMaxSelectCount, and used only in the
	 * button label.
	 */
	private int maxSelect;
	
	private boolean submitting;
	
	private int roomId;
	private long pcmsAddr;
	private int pcmsPort;
	private int inviteType;
	
	/**
	 * Registered in onPreInitView and onResume and unregistered in onPause. 40120202 is not in
	 * this array, so onPause leaves it registered.
	 */
	private int[] messageIds = new int[]{
			40060008,
			40060001,
			40060012,
			40120033};
	
	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 40120202:
				// 更新已邀请的用户后继续刷新列表
				friendAdapter.setInvitedIds(new HashSet<Integer>(InviteSelection.getAllIds()));
			case 40060001:
			case 40060012:
				friendAdapter.notifyDataSetChanged(); 
				break;
			// The only case that returns true.
			case 40060008:
				if(msg.arg1==0){
					refreshFriends();
				}
				return true;
			case 40120033:
				finish();
				break;
		}
		return false;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen; keyType
	 * becomes key_type, which defaults to 4 when read.
	 */
	public static void start(Context context, int keyType ,int roomId, long pcmsAddr, int pcmsPort) {
		Intent intent = new Intent(context, RoomInviteFriendUI.class);
		intent.putExtra("GROUP_ROOM_ID", roomId);
		intent.putExtra("group_pcms_addr", pcmsAddr);
		intent.putExtra("group_pcms_port", pcmsPort);
		intent.putExtra("key_type", keyType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedFriends = new ArrayList<Friend>(0);
		setContentView(R.layout.ui_room_invite_selector);
		registerMessages(40120202);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerMessages(messageIds);
		if(NetworkHelper.isAvailable(this)){
			Friends.getFriendPropertyCache();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterMessages(messageIds);
	}
	
	private void refreshFriends(){
		// Removes the empty view bound by an earlier call so that it does not stay in place once
		// friends exist.
		if(friendListView.getEmptyView()!=null&& friendListView.getParent()!=null){
			((ViewGroup) friendListView.getParent()).removeView(friendListView.getEmptyView());
		}
		
		List<Friend> friends = FriendManager2.getFriendListSorted();

		onlineFriends.clear();
		offlineFriends.clear();
		xingFriends.clear();
        for (Friend friend : friends) {
            // User 10002 and the user themself are never listed.
            if (friend.getUserId() != 10002 && friend.getUserId() != MasterManager.getMasterId()) {
                if (friend.getIsXingFriend() == 1) {
                    xingFriends.add(friend);
                } else {
                    // Online state comes from the card UserCardManager returns at once, since no
                    // callback is given.
                    UserCard card = UserCardManager.requestCard(friend.getUserId(), null);
                    if (card.isOnline()) {
                        onlineFriends.add(friend);
                    } else {
                        offlineFriends.add(friend);
                    }
                }
            }
        }
        
        // With all three sections empty, an empty view is bound and the invite bar is hidden.
        if(offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty()){
			EmptyViewHelper.bindEmptyView(friendListView, EmptyViewHelper.createEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender()));
			bottomBar.setVisibility(View.GONE);
		}else{
			bottomBar.setVisibility(View.VISIBLE);
		}
		
		// Rows are rebuilt in a fixed order, xing then online then offline, each under its own
		// title.
		friendAdapter.getItems().clear();
		friendAdapter.appendFriends(xingFriends, getString(R.string.circle_xing_icon));
		friendAdapter.appendFriends(onlineFriends, getString(R.string.circle_online_friend));
		friendAdapter.appendFriends(offlineFriends, getString(R.string.circle_offline_friend));
		friendAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onInitView() {
		friendListView = (PinnedSectionListView)findViewById(R.id.list_friend);
		bottomBar = (ViewGroup)findViewById(R.id.layout_button);
		friendListView.setShadowVisible(false);
		applyButton = (Button)findViewById(R.id.apply_friend_button);
		friendAdapter = new RoomInviteFriendAdapter(this);
		// Users already in InviteSelection are passed to the adapter as invited; message 40120202
		// refreshes this set.
		friendAdapter.setInvitedIds(new HashSet<Integer>(InviteSelection.getAllIds()));
		friendListView.setOnItemClickListener(friendAdapter);
		friendAdapter.setSelectionListener(this);
		friendAdapter.setMaxSelectCount(20);
		applyButton.setOnClickListener(this);
	}

	@Override
	protected void onPreInitView() {
		registerMessages(messageIds);
		if (selectedIds == null) {
			selectedIds = new ArrayList<Integer>();
		}
		roomId  = getIntent().getIntExtra("GROUP_ROOM_ID", 0);
		pcmsAddr  = getIntent().getLongExtra("group_pcms_addr", 0);
		pcmsPort  = getIntent().getIntExtra("group_pcms_port", 0);
	}

	@Override
	protected void onInitData() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		inviteType = getIntent().getIntExtra("key_type", 4);
		// Type 4, the default, adds the search icon, an optional share row and the invite title.
		if(inviteType == 4) {
			addShareHeader();
			getHeader().getTitleView().setText(getString(R.string.chat_room_tools_invite));
		}else {
			getHeader().getTitleView().setText(getString(R.string.chat_room_title_friends));
		}
		friendListView.setAdapter(friendAdapter);
		maxSelect = 20;
		submitting = false;
		inviteButtonText = getString(R.string.friends_right_now_invite);
		// With maxSelect 20 the label starts as the invite text followed by "(0/20)".
		applyButton.setText(inviteButtonText + ((maxSelect > 1) ? ("(0/" + maxSelect + ")") : ""));
		refreshFriends();
	}

	private void addShareHeader() {
		getHeader().getRightIconView().setImageResource(R.drawable.icon_search);
		// The share row is added only when the user's own group info reports isCreate; tapping it
		// launches the room invite with type 2.
		if(GroupInfoManager.getGroupInfoOrDefault(MasterManager.getMasterId()).isCreate()){
			RoomInviteView roomShareView = new RoomInviteView(this);
			roomShareView.setModel(new ShareItem(getString(R.string.share_invite_group_chat),R.drawable.share_room_myroom_normal,null));
			roomShareView.getArrow().setVisibility(View.VISIBLE);
			roomShareView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InviteController.launchRoomInvite(getContext(), 2, roomId, pcmsAddr, pcmsPort);
				}
			});
			friendListView.addHeaderView(roomShareView);
		}
	}
	

	@Override
	public void onFriendsLoaded(List<Friend> friendList) {
		selectedFriends.clear();
		if (friendList != null) {
			for (Friend friend : friendList) {
				selectedFriends.add(friend);
			}
		}
		// Example: 3 selected friends give "(3/20)", and a null list gives "(0/20)".
		applyButton.setText(inviteButtonText + ((maxSelect > 1) ? ("(" + ((friendList != null) ? friendList.size() : 0) + "/" + maxSelect + ")") : ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.apply_friend_button:
				// With nothing selected the screen stays open; otherwise finish() runs after the
				// send attempt, even when the network is unavailable.
				if (selectedFriends.size() == 0) {
					showToast(R.string.friends_no_choice);
					return;
				}

				if (!showNetworkUnavailableIfNeed()) {
					int[] ids = new int[selectedFriends.size()];
					for (int i = 0; i < selectedFriends.size(); i++) {
						ids[i] = selectedFriends.get(i).getUserId();
					}

					int[] needids;
					// For an open room with limit type 4, collectNewIds also fills needInvites,
					// and those are sent through roomInvite with a success toast; otherwise only
					// filterNewIds is used.
					if(ChatRoomManager.getRoomInfo() != null && ChatRoomManager.getRoomInfo().isOpen()
							&& ChatRoomManager.getRoomInfo().getLimitType() == 4){
						HashSet<Integer> needInvites = new HashSet<Integer>();
						needids  = InviteSelection.collectNewIds(ids, needInvites);
						ChatRoomRequest.roomInvite(needInvites);
						showToast(getString(R.string.friends_invite_success));
					}else{
						needids  = InviteSelection.filterNewIds(ids);
					}
					// The join invite is sent only when at least one ID remains after filtering.
					if(needids.length > 0){
						UserCard userCard = UserCardManager.requestCard(roomId, null);
						ChatRoomRequest.inviteFriendJoinRoom(roomId, userCard.getUserName(), pcmsAddr, pcmsPort, needids);
						// For type 4 the room's enter limit is set to 4 when it differs; the
						// success toast is shown only otherwise. getRoomInfo is checked for null
						// first, as above.
						if(ChatRoomManager.getRoomInfo() != null && ChatRoomManager.getRoomInfo().getLimitType() != inviteType && inviteType == 4)
						{
							ChatRoomRequest.setEnterLimit(inviteType,"");
						}else{
							showToast(getString(R.string.friends_invite_success));
						}
					}
				}
				finish();				
		}
	}

	@Override
	public void onHeaderRightButtonClick(View v) {
		InviteUserSearchUI.start(this, roomId, pcmsAddr, pcmsPort);
	}

}
