/*
 * First step of setting a relation. It shows the user's friends in titled sections of a
 * single-select list, and the header's Next button opens RelationFriendEditUI for the chosen
 * friend with the relation type this screen was started with. loadFriends splits the sorted friend
 * list into sections and hands them to the adapter. The adapter reports the selection back through
 * onFriendsLoaded, which enables or disables Next. Registered messages reload the list, refresh it
 * or close the screen.
 */
package common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import common.util.UserCardManager;
import common.widget.EmptyViewHelper;
import common.prefs.UserSettings;

import api.cpp.request.Friends;

import friend.adapter.FriendSelectorAdapter;
import friend.manager.FriendManager2;
import friend.model.FriendListCallback;

import java.util.ArrayList;
import java.util.List;

public class RelationFriendSelect extends BaseActivity implements View.OnClickListener,FriendListCallback{
	
	
	private PinnedSectionListView listView;
	
    private List<Friend> offlineFriends = new ArrayList<>(0);// 离线好友
    private List<Friend> onlineFriends = new ArrayList<>(0);// 在线好友
    private List<Friend> xingFriends =new ArrayList<>(0);
    
	private FriendSelectorAdapter adapter;
	private List<Friend> selectedFriends;

	/**
	 * Registered in onPreInitView and handled in handleMessage. 40060027 is the message
	 * RelationFriendEditUI posts after submitting, so this screen closes along with it.
	 */
	private int[] messageIds = new int[]{
			40060008,
			40060001,
			40060012,
			40060027,
	};
	
	private int relationType;
    public static void start(Context context,int type) {
        Intent intent = new Intent(context, RelationFriendSelect.class);
        intent.putExtra("relation_type", type);
        context.startActivity(intent);
    }

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40060027:
			finish();
			break;
		case 40060008:
			if (msg.arg1 == 0) {
				loadFriends(); // 加载数据
			}
			// Only this case reports the message as handled; the other listed cases act and then
			// return false.
			return true;
		case 40060012:
		case 40060001:
			adapter.notifyDataSetChanged();
			break;

		default:
			return false;
		}
		
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        selectedFriends=new ArrayList<>(0);
		setContentView(R.layout.ui_relation_friend_selector);
	}

	@Override
	public void onResume() {
		super.onResume();

        // The friend property cache is refreshed on every resume while the network is available.
        if (NetworkHelper.isAvailable(this))
            Friends.getFriendPropertyCache();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void loadFriends() {
        // 加载数据的时候空视图可能已经加了上去，所以要remove掉。
        if (listView.getEmptyView() != null && listView.getParent() != null)
            ((ViewGroup) listView.getParent()).removeView(listView.getEmptyView());
        
        List<Friend> friends = FriendManager2.getFriendListSorted(); //按排序获取所有好友
        

            onlineFriends.clear();
            offlineFriends.clear();
            xingFriends.clear();
            // Every friend except user id 10002 and the current user goes into exactly one list.
            // It goes to the xing list when getIsXingFriend is 1; otherwise it goes to online or
            // offline according to the user card's isOnline.
            for (Friend friend : friends) {
                if (friend.getUserId() == 10002) {
                    continue;
                }
                if(friend.getUserId()==MasterManager.getMasterId()){
                	continue;
                }
                if (friend.getIsXingFriend()==1) {
                	xingFriends.add(friend);
                } else {
                    UserCard userCard = UserCardManager.requestCard(friend.getUserId(), null);
                    if (userCard.isOnline()){
                        onlineFriends.add(friend);
                    }
                    else{
                        offlineFriends.add(friend);
                    }
                }
            }

            // The empty view appears only when all three sections are empty.
            if (offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty()) {
                View emptyView = EmptyViewHelper.createEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender());
                EmptyViewHelper.setEmptyView(listView, emptyView);
            }
            // Sections are appended in the order xing, online, offline, each under its title
            // string, and the adapter is set to allow only one selected friend.
            adapter.setSingleSelect(true);
            adapter.appendFriends(xingFriends, getString(R.string.circle_xing_icon));
            adapter.appendFriends(onlineFriends, getString(R.string.circle_online_friend));
            adapter.appendFriends(offlineFriends, getString(R.string.circle_offline_friend));
            adapter.notifyDataSetChanged();
	}
	

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
		getHeader().getTitleView().setText("选择");

		getHeader().getRightTextView().setText(R.string.common_next_step);
		// Next starts disabled; onFriendsLoaded enables it once a friend is selected.
		getHeader().getRightTextView().setEnabled(false);

		listView = (PinnedSectionListView) findViewById(R.id.list_friend);
		listView.setShadowVisible(false);
		adapter = new FriendSelectorAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		adapter.setSelectionListener(this);
	}

	@Override
	protected void onPreInitView() {
		relationType = getIntent().getIntExtra("relation_type", 0);
		registerMessages(messageIds);
	}

	@Override
	protected void onInitData() {
		loadFriends();
	}


	@Override
	public void onClick(View v) {

	}

	@Override
	public void onFriendsLoaded(List<Friend> friends) {
		// Replaces the stored selection with the adapter's current list, treating null as empty,
		// and enables Next only when the list is non-empty.
		selectedFriends.clear();
		if (friends != null) {
			selectedFriends.addAll(friends);
		}
		getHeader().getRightTextView().setEnabled(selectedFriends.size() == 0 ? false : true);
	}

	@Override
	public void onHeaderRightButtonClick(View v) {
		//点击下一步后进入填写关系页面
		if (selectedFriends.size() == 0) {
			showToast(R.string.friends_no_choice);
		} else {
			// Only the first selected friend is passed on.
			RelationFriendEditUI.start(this, relationType, selectedFriends.get(0));
		}
	}

}
