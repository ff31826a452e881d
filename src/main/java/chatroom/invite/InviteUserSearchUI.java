/*
 * Activity that finds a user to invite into a chat room by keyword, numeric user ID or 11-digit
 * mobile number. performSearch classifies the trimmed input and starts one of three asynchronous
 * paths. The keyword path runs a sensitive-word check, and the paged name search is then started
 * from handleMessage. The ID path requests a user card, which cardCallback turns into a one-row
 * list. The phone path queries an account, and handleMessage hands the returned ID back to the ID
 * path. The handlers switch the list between the paged keyword adapter and the single-user
 * adapter. They read shared fields (searchKey, searchUserId, isRefresh, nextOrderId), so each
 * reply is judged against the most recently started search.
 */
package chatroom.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.Friends;
import api.cpp.request.UserRequest;
import api.cpp.request.UserSettings;
import api.cpp.client.AccountRequests;
import api.request.UserListApi;

import chatroom.invite.adapter.RoomInviteRenlaliaAdapter;
import chatroom.invite.adapter.RoomUserSearchAdapter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.UserCardManager;

import renlalia.model.Renlalia;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 邀请玩友搜索UI
 */
@Deprecated
public class InviteUserSearchUI extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, OnRefreshListener {

	/**
	 * Pull-to-refresh list that shows either the keyword result page (renlaliaAdapter) or the single
	 * user found by ID or phone (userSearchAdapter); handlers swap its adapter as the search mode
	 * changes.
	 */
	private PtrWithListView listView;
	private EditText searchEdit;
	private RoomInviteRenlaliaAdapter renlaliaAdapter;
	private ViewGroup listContainer;
	private View hiddenView;
	private ViewGroup noDataView;
	private TextView noDataTip;
	private TextView myIdTip;
	/**
	 * User ID of the current ID or phone search; the 40030002 and 40060001 handlers ignore
	 * messages whose arg2 differs from it.
	 */
	private int searchUserId;

	/**
	 * An empty value asks for the first page: reloadSearch and pull-to-refresh pass "", and only
	 * non-empty pages replace it.
	 */
	private String nextOrderId = "";	// 加载更多的key
	private String searchKey;			// 搜索的关键字
	private TextView searchButton;
	/**
	 * Set from !result.isComplete() on every successful page and passed inverted to
	 * onRefreshComplete as its last argument.
	 */
	private boolean hasMore = false;
	/**
	 * Passed to renlaliaAdapter's constructor; handleMessage clears or appends to it and then
	 * calls notifyDataSetChanged.
	 */
	private List<Renlalia> renlaliaList = new ArrayList<Renlalia>();
	private final int pageSize = 24;		// 每次获取到几个
	private String inputText;
	/**
	 * True for a first page or pull-to-refresh, false for load-more; it decides whether a page
	 * replaces the list and whether an empty page shows the empty view.
	 */
	private boolean isRefresh = true;
	private View inviteLayoutRoot;
	private LinearLayout inviteLayout;
	private int roomId;
	private long pcmsAddr;
	private int pcmsPort;

	private boolean hasResult;
	// 可能用到的消息
	private int[] messageIds = { 
		40030002,
		40060001,
		40120058,
		40160004,
		40160005,
		40000016,
		40120033,
	};
	
	/**
	 * Created with null items and filled only through showFriends, always with a single Friend.
	 */
	private RoomUserSearchAdapter userSearchAdapter;
	
	/**
	 * Given to UserCardManager by searchById; both callbacks make their UI changes inside
	 * runOnUiThread.
	 */
	private Callback<UserCard> cardCallback = new Callback<UserCard>() {
		
		public void onCallback(int resultID, int retCode, UserCard data) {
			onCardLoaded(resultID, retCode, data);
		};

		public void onTimeout(int mResultId) {
			runOnUiThread(new Runnable() {
				
				public void run() {
					AppLogger.d("Callback return onTimeout");
					hasResult = true;
					dismissWaitingDialog();
					showEmpty();
				}
			});
			
		};
		
		// A non-zero retCode returns before any UI change; the runnable reads userCard, built from
		// data before posting.
		public void onCardLoaded(int resultID, int retCode, final UserCard data) {
			AppLogger.d("Callback return ok data.string="+data.toString());
			if(retCode != 0) {
				return;
			}
			final UserCard userCard = new UserCard(data);
			runOnUiThread(new Runnable() {
				
				public void run() {
					// Switches to single-user mode: paging and pull-to-refresh are turned off, the
					// keyword rows are cleared, and the list is given userSearchAdapter.
					listView.setLoadMoreEnabled(false);
					listView.setPullToRefreshEnabled(false);
					renlaliaAdapter.clearInvited();
					renlaliaAdapter.getItems().clear();
					listView.getListView().setAdapter(userSearchAdapter);
					
					List<Friend> list=new ArrayList<Friend>();	
					Friend friend=new Friend();
					friend.setUserId(userCard.getUserId());
					list.add(friend);
					AppLogger.d("Callback f.string="+friend.toString());
					showFriends(list);
					
					//获取好友状态
					Friends.getFriendOnlineState(userCard.getUserId());
					hasResult = true;
					AppLogger.d("Callback return exit");
				}
			});
		};
	};
	
	
	
	@Override
	protected boolean handleMessage(Message msg) {
		AppLogger.d("handleMessage msg.what="+msg.what);
		switch (msg.what) {
			// arg1 1020047 ends the keyword search with the empty view; any other value restores
			// the keyword adapter and paging, then loads the first page of searchKey.
			case 40000016:				
				if (msg.arg1 == 1020047) {
					dismissWaitingDialog();
					showEmpty();
				} else {
					listView.getListView().setAdapter(renlaliaAdapter);
					listView.setLoadMoreEnabled(true);
					listView.setPullToRefreshEnabled(true);
					isRefresh = true;
					reloadSearch(searchKey);	
				}
				
				break;
			// Posted by searchRenlalia only for non-empty pages. A refresh replaces the list, a
			// load-more appends to it.
			case 40160005:
				
				dismissWaitingDialog();
				showList();
				UserListApi.UserListRequest request = (UserListApi.UserListRequest) msg.obj;
				listView.getListView().setOnItemClickListener(renlaliaAdapter);
				if (isRefresh) {
					renlaliaList.clear();
				}
				
				renlaliaList.addAll((Collection<? extends Renlalia>) request.getData());				
				renlaliaAdapter.clearInvited();
				renlaliaAdapter.setKeyword(searchKey);				
				renlaliaAdapter.notifyDataSetChanged();
				listView.setOnRefreshListener(this);
				// Example: a full page of 24 with isComplete false leaves hasMore true, so the
				// second argument is false.
				listView.onRefreshComplete(listView.getListView().getAdapter().isEmpty(), !hasMore);
				hasResult = true;
				break;
			case 40120033:
				finish();
				break;
			// Only for the user being searched: arg1 0 shows the list, and 1020010 or any other
			// code shows the empty view.
			case 40030002:
				AppLogger.d("msg.arg2="+msg.arg2+",mUserId="+searchUserId+",msg.arg1="+msg.arg1);
				if (msg.arg2 == searchUserId){
					dismissWaitingDialog();
					if (msg.arg1 == 1020010) {
						showEmpty();
					} else if (msg.arg1 == 0) {
						showList();
					} else {
						showEmpty();
					}
				}
				break;
			// Result of the phone lookup. arg1 0 carries the found user ID in arg2 and continues
			// through searchById; 1020010 shows the empty view.
			case 40160004:
				if (msg.arg1 == 0) {
					searchUserId = msg.arg2;
					searchById(searchUserId);
				} else if (msg.arg1 == 1020010) {
					dismissWaitingDialog();
					showEmpty();
				}
				break;
			// Rebuilds the one-row list for the searched user when arg1 is 0.
			case 40060001:
				if (msg.arg2 == searchUserId && msg.arg1 == 0) {
					List<Friend> list = new ArrayList<Friend>();
					Friend friend = new Friend();
					friend.setUserId(searchUserId);
					list.add(friend);
					showFriends(list);
				}
			default:
				break;
		}
		return false;
	}

	/**
	 * The extras keys match those read in onPreInitView; the zero-length transition pairs with the
	 * one in finish().
	 */
	public static void start(Activity activity, int roomId, long pcmsAddr, int pcmsPort) {
		Intent intent = new Intent(activity, InviteUserSearchUI.class);
		intent.putExtra("GROUP_ROOM_ID", roomId);
		intent.putExtra("group_pcms_addr", pcmsAddr);
		intent.putExtra("group_pcms_port", pcmsPort);
		activity.startActivity(intent);
		activity.overridePendingTransition(0,0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_renlalia_search_new);
	}

	@Override
	protected void onPreInitView() {
		registerMessages(messageIds);
		
		// Missing extras default to 0; onInitView passes these three values to both adapters.
		roomId  = getIntent().getIntExtra("GROUP_ROOM_ID", 0);
		pcmsAddr  = getIntent().getLongExtra("group_pcms_addr", 0);
		pcmsPort  = getIntent().getIntExtra("group_pcms_port", 0);
	}

	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleView().setText(R.string.chat_room_tools_invite);

		searchEdit = (EditText) findViewById(R.id.et_search_new);
		searchEdit.setHint(getString(R.string.friends_search_new_text_tips));
		listView = (PtrWithListView) findViewById(R.id.list_friend_new);
		
		// listContainer is the list itself, so showList, showEmpty and showHint toggle the list
		// view directly.
		listContainer = listView;
		noDataView = (ViewGroup) findViewById(R.id.search_friend_no_data_view_new);
		noDataTip = (TextView) findViewById(R.id.search_friend_no_data_tip);
		hiddenView = findViewById(R.id.search_friend_hidden_view_new);

		searchButton = (TextView) findViewById(R.id.friend_search_new);
		inviteLayoutRoot = findViewById(R.id.search_invit_layout_root);
		inviteLayout = (LinearLayout) findViewById(R.id.search_invit_layout);
		
		myIdTip = (TextView) findViewById(R.id.search_my_id_tip);
		
		searchButton.setOnClickListener(this);
		hiddenView.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setOnClickListener(this);
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		findViewById(R.id.v5_common_header).setOnClickListener(this);
		// Stays disabled until SearchTextWatcher sees non-empty trimmed text.
		searchButton.setEnabled(false);
		myIdTip.setVisibility(View.GONE);
		renlaliaAdapter = new RoomInviteRenlaliaAdapter(getContext(), renlaliaList);
		renlaliaAdapter.setInviteParams(roomId, pcmsAddr, pcmsPort);
		userSearchAdapter = new RoomUserSearchAdapter(this, null);
		userSearchAdapter.setInviteParams(roomId, pcmsAddr, pcmsPort);
		showHint();
		showSearchInput();
		
	}

	protected void onInitData() {
		// The account query is sent only while connected; otherwise nothing is requested.
		if(NetworkHelper.isConnected(getContext())){
			UserRequest.queryAccountInfo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void showList() {
		hiddenView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Besides the no-data view, this hides the invite layout and resets hasResult.
	 */
	private void showEmpty() {
		hiddenView.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.GONE);
		inviteLayoutRoot.setVisibility(View.GONE);
		noDataTip.setVisibility(View.VISIBLE);
		hasResult = false;
	}
	
	/**
	 * Start state and the state after the text is cleared: hiddenView and the invite layout are
	 * shown, the list and the no-data tip are hidden.
	 */
	private void showHint() {
		hiddenView.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);
		noDataTip.setVisibility(View.GONE);
		inviteLayoutRoot.setVisibility(View.VISIBLE);
	}

	/**
	 * Triggered by tapping hiddenView. Focus moves from the edit text to hiddenView before the
	 * keyboard is hidden, so the field stops taking input.
	 */
	private void disableSearchInput() {
		searchEdit.setFocusable(false);
		searchEdit.setFocusableInTouchMode(false);

		hiddenView.setFocusable(false);
		hiddenView.setFocusableInTouchMode(false);
		hiddenView.requestFocus();
		hiddenView.requestFocusFromTouch();

		hiddenView.setVisibility(View.GONE);

		ActivityHelper.hideSoftInput(this, searchEdit);

	}

	private void showSearchInput() {
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();

		hiddenView.setVisibility(View.VISIBLE);

		ActivityHelper.showSoftInput(this, searchEdit);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	public void onHeaderLeftButtonClick(View v) {
		finish();
	}
	
	private void showFriends(List<Friend> list) {
		userSearchAdapter.clearInvited();
		userSearchAdapter.setItems(list);
		userSearchAdapter.notifyDataSetChanged();
	}

	/**
	 * Restarts from the first page ("" order ID) of the current searchKey.
	 */
	public void onPullToRefresh(PtrFrameLayout refreshView) {
		isRefresh = true;
		if (!showNetworkUnavailableIfNeed()) {
			searchRenlalia("", searchKey, pageSize);
		}
	}

	/**
	 * Continues from the order ID of the last non-empty page.
	 */
	public void onLoadMore(LoadMoreDelegate delegate) {
		isRefresh = false;
		if (!showNetworkUnavailableIfNeed()) {
			searchRenlalia(nextOrderId, searchKey, pageSize);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_search_new:
			showSearchInput();
			break;
		case R.id.friend_search_new:
			performSearch();
			break;
		
		case R.id.search_friend_hidden_view_new:
			disableSearchInput();
			break;

		default:
			break;
		}
	}

	/**
	 * Empty or blank input does nothing after the keyboard is hidden.
	 */
	private void performSearch() {
		ActivityHelper.hideSoftInput(this, searchEdit);
		
		if (searchEdit.getText().toString().trim().length() == 0) {
			return;
		}
		
		inputText = "";
		searchKey = searchEdit.getText().toString().trim();
		
		// 纯数字：11位手机号按手机搜索，其余较大的数字按ID搜索，否则按关键字搜索
		if (TextHelper.isNumeric(searchKey)) {
			// 判断是否是手机好友
			if (searchKey.length() == 11) {
				if (TextHelper.isMobileNum(searchKey)) {
					// The "+86" prefix is added before the lookup, and the same prefixed form is
					// compared with the bound phone in searchByPhone.
					searchByPhone("+86" + searchKey, 4);
				} else {
					// 11 digit values above Integer.MAX_VALUE (2147483647), for example
					// "99999999999", can be no user ID and give the empty view.
					try {
						searchUserId = Integer.parseInt(searchEdit.getText().toString().trim());
					} catch (NumberFormatException e) {
						showEmpty();
						return;
					}
					searchById(searchUserId);
				}
			} else if (new BigInteger(searchKey).compareTo(BigInteger.valueOf(10000)) > 0) {
				AppLogger.d("searchString.substring(0, 1)="+searchKey.substring(0, 1));
				try {
					searchUserId = Integer.parseInt(searchEdit.getText().toString().trim());
				} catch (NumberFormatException e) {
					showEmpty();
					return;
				}
				searchById(searchUserId);
			} else {
				searchByKeyword(searchKey);
			}
		} else {
			searchByKeyword(searchKey);
		}
	}

	/**
	 * 根据关键字搜索
	 */
	private void searchByKeyword(String keyword) {
		if(NetworkHelper.isConnected(getContext())){
			showWaitingDialog(R.string.friends_search_waiting, 15000);
			UserSettings.checkSensitiveWord(0, keyword);
		}
	}

	// 根据ID搜索
	private void searchById(int UserID) {		
		if(UserCardManager.isGroupUserId(UserID)){
			showEmpty();
		}else{
			if (UserID == MasterManager.getMasterId()) {
				dismissWaitingDialog();
				showToast(R.string.renlalia_tip_myself_id);
			} else {
				if(NetworkHelper.isConnected(getContext())){
					showWaitingDialog(R.string.friends_search_waiting, 15000);
					//获取用户名片
					UserCardManager.requestCardWithOptions(UserID, cardCallback, true, false);					
				}else{
					showToast(R.string.common_network_unavailable);
				}				
			}
		}
	}

	// 根据手机搜索
	private void searchByPhone(String account, int accountType) {
		if (MasterManager.getMaster().getBindPhone()!=null && MasterManager.getMaster().getBindPhone().equals(account)) {
			showToast(R.string.renlalia_tip_myself_phone);
		} else {
			if(NetworkHelper.isAvailable(getContext())){
				showWaitingDialog(R.string.friends_search_waiting, 15000);
				AccountRequests.queryUserIdByAccount(account, accountType);
			}else{
				showToast(R.string.common_network_unavailable);
			}			
		}
	}

	/**
	 * Clearing the text disables the button and returns the screen to the hint state with the
	 * keyboard shown.
	 */
	private class SearchTextWatcher extends SimpleTextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().trim().length() == 0) {
				searchButton.setEnabled(false);
				showSearchInput();
				showHint();
				hasResult = false;
			} else {
				searchButton.setEnabled(true);
			}
			inputText = s.toString().trim();
		}
	}

	/**
	 * Loads the first page only when showNetworkUnavailableIfNeed returns false.
	 */
	private void reloadSearch(String key) {
		if (!showNetworkUnavailableIfNeed()) {
			searchRenlalia("", key, pageSize);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On each touch-down that reaches the activity, the keyboard is hidden if a focused view
		// is attached to a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				ActivityHelper.hideSoftInput(this);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Key-up events are ignored, so one press of Enter searches once; a null event (IME
		// action) always searches.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		performSearch();
		return true;
	}

	/**
	 * Non-empty pages are posted as message 40160005 so that handleMessage updates the list. An
	 * empty page shows the empty view only on a refresh, so an empty load-more keeps the rows
	 * already shown. A failed request always shows the empty view.
	 */
	private void searchRenlalia(String orderId, String query, int size) {
		AppLogger.d("findRenlaliaByName orderId="+orderId+",query="+query+",size="+size);
		UserListApi.findUserByName(orderId, query, size, new UserListApi.ResultCallback() {
			@Override
            public void onCompleted(UserListApi.UserListRequest result) {
				if (result.isSuccess()) {
					// 判断返回条数是否已经全部返回
					hasMore = !result.isComplete();
					if (result.getData() != null && result.getData().size() != 0) {
						nextOrderId = result.getOrderId();
						MessageProxy.sendMessage(40160005, result);

					} else {
						if (isRefresh) {
							showEmpty();
						}
						dismissWaitingDialog();
						listView.onRefreshComplete(listView.getListView().getAdapter().isEmpty(), !hasMore);
					}
				} else {
					dismissWaitingDialog();
					showEmpty();
				}
			}
		});
	}

}
