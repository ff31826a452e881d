/*
 * Friend search screen that routes one typed query to an id, phone or nickname lookup and shows
 * the outcome in one of three panels: the recommended-label grid, the result list or the empty
 * view. Nickname searches first pass a sensitive-word check, and its reply message starts a paged
 * request through UserListApi. Pages come back as message 40160005 and are merged into
 * SearchAdapter using the cursor and isRefresh fields. Phone searches resolve to a user id via
 * message 40160004 and then follow the id path, which loads a single UserCard into
 * onUserInfoLoaded. Tapping a label opens RenlaliaSearchLabelUI instead.
 */
package renlalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.UserRequest;
import api.cpp.request.UserSettings;
import api.cpp.client.AccountRequests;
import api.request.UserListApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.model.UserInfoListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.ArrayList;

import profile.helper.LabelManager;
import profile.label2.LabelInfo;
import profile.label2.LabelTag;

import renlalia.adapter.LabelAdapter;
import renlalia.adapter.SearchAdapter;
import renlalia.model.Renlalia;

public class RenlaliaSearchUI extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, UserInfoListener {
    private PtrWithListView listView;
    private EditText etSearch;
    private GridView searchLabelGridView;
    private View searchFriendWithLabel;
    /**
     * Overlay shown only while the search field is being edited; tapping it drops focus and hides
     * the keyboard.
     */
    private View renlaliaSearchhiddenview;
    private ViewGroup root;
    private View emptyView;
    private SearchAdapter searchAdapter;
    private LabelAdapter labelAdapter;

    /**
     * Order id of the last page received, passed to requestUsers on load-more; refreshes always
     * restart from an empty id.
     */
    private String cursor = "";
    /**
     * Set from each successful page as the inverse of result.isComplete(); the list is given
     * !isEnd whenever a load finishes.
     */
    private boolean isEnd = false;
    /**
     * Trimmed text of the last submitted search, reused by the sensitive-word reply, refresh and
     * load-more, and handed to the adapter.
     */
    private String keyword;
    private TextView friendSearch;
    private TextWatcherBinder textWatcherBinder;
    /**
     * Id of the user being looked up, set by doSearch or by the phone reply; id replies in
     * handleMessage are matched against it through arg2.
     */
    private int masterId;

    /**
     * True when the next page replaces the list, false when load-more appends it.
     */
    private boolean isRefresh = true;

    /**
     * Caller-supplied source read from the intent; 1 selects the search title and any other value
     * selects the add-friends title.
     */
    private int from = 2;

    private int[] messageIds = {40030039, 40160004, 40160005, 40000016};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 关键字检查结果
            case 40000016:
                // Any result other than 1020047 lets the keyword through and starts a fresh first
                // page; 1020047 ends the search on the empty view.
                if (msg.arg1 != 1020047) {
                    isRefresh = true;
                    fetchUserPage(keyword);
                } else {
                    dismissWaitingDialog();
                    showEmptyView();
                }
                break;
            case 40030002:
            case 40030039:
                // Replies for other users are ignored, so only the lookup started for masterId
                // changes the view.
                if (msg.arg2 == masterId) {
                    dismissWaitingDialog();
                    if (msg.arg1 != 1020010 && msg.arg1 == 0) {
                        showResultView();
                    } else {
                        showEmptyView();
                    }
                }
                break;
            // 手机号查询结果
            case 40160004:
                // A successful phone lookup carries the found user id in arg2, which then goes
                // through the id search; 1020010 shows the empty view, and other codes change
                // nothing here.
                if (msg.arg1 == 0) {
                    masterId = msg.arg2;
                    searchById(masterId);
                } else if (msg.arg1 == 1020010) {
                    dismissWaitingDialog();
                    showEmptyView();
                }
                break;
            // 昵称搜索结果
            case 40160005:
                dismissWaitingDialog();
                showResultView();
                UserListApi.UserListRequest request = (UserListApi.UserListRequest) msg.obj;
                // A refresh replaces the list while load-more appends to it; for example, if the
                // first page and one load-more page each return 24 users, the list holds 48 rows.
                if (isRefresh) {
                    searchAdapter.getItems().clear();
                }
                searchAdapter.getItems().addAll(request.getData());
                searchAdapter.setKeyword(keyword);
                searchAdapter.notifyDataSetChanged();
                // Closes the pull or load-more indicator, passing whether the adapter is empty and
                // !isEnd.
                listView.onRefreshComplete(searchAdapter.isEmpty(), !isEnd);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The extra is read back in onPreInitView; without it, from defaults to 2.
     */
    public static void start(Activity activity, int from) {
        Intent intent = new Intent(activity, RenlaliaSearchUI.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_renlalia_search);
    }

    @Override
    protected void setStatusBar() {
        initStatusBar();
        // Turns off the keyboard adjustment and keeps the soft keyboard hidden when the screen
        // opens. The keyboard appears only after the field is tapped (showSearchInput).
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);

        from = getIntent().getIntExtra("from", 2);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        if (from == 1) {
            getHeader().getTitleView().setText(R.string.friends_renlalia_search);
        } else {
            getHeader().getTitleView().setText(R.string.friends_add);
        }

        listView = findViewById(R.id.list_renlalia);
        emptyView = findViewById(R.id.search_empty);
        // root points at the list itself, so the show methods toggle the list against the empty
        // view and the label panel.
        root = listView;
        etSearch = findViewById(R.id.et_search_new);
        // Caps input at 20 characters; the watcher below is bound with the same limit.
        etSearch.setFilters(new InputFilter[]{new MaxLengthFilter(20)});

        friendSearch = findViewById(R.id.friend_search_new);
        searchFriendWithLabel = findViewById(R.id.search_friend_with_label);
        renlaliaSearchhiddenview = $(R.id.search_renlalia_hidden_view);

        searchAdapter = new SearchAdapter(getContext(), new ArrayList<>());
        listView.getListView().setAdapter(searchAdapter);
        // Row taps are handled by SearchAdapter, so this activity's onItemClick only serves the
        // label grid.
        listView.getListView().setOnItemClickListener(searchAdapter);

        listView.setOnRefreshListener(this);

        // 加载标签池
        LabelManager.loadAllLabels();
        labelAdapter = new LabelAdapter(this, LabelManager.getRecommendLabels());
        searchLabelGridView = findViewById(R.id.search_friend_label_gridview);
        searchLabelGridView.setAdapter(labelAdapter);
        searchLabelGridView.setOnItemClickListener(this);

        // The search button starts disabled, and the watcher enables it only while the trimmed
        // text is non-empty.
        friendSearch.setEnabled(false);
        friendSearch.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        renlaliaSearchhiddenview.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware key sends both a down and an up event; only the down event, or an IME
                // action with no event, runs the search, so one Enter press calls doSearch once.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                doSearch();
                return true;
            }
        });
        textWatcherBinder = new TextWatcherBinder();
        textWatcherBinder.bindInputWithCallback(etSearch, 20, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text, or leaving only spaces, returns the screen to the label grid.
                if (s.toString().trim().length() != 0) {
                    friendSearch.setEnabled(true);
                } else {
                    friendSearch.setEnabled(false);
                    showLabelView();
                }
            }
        });

        // Starts on the label grid with the field unfocused and the keyboard hidden.
        showLabelView();
        clearSearchFocus();
    }

    @Override
    protected void onInitData() {
        if (NetworkHelper.isConnected(getContext())) {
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

    /**
     * Each show method sets all three panels, so exactly one of list, empty view or label grid is
     * visible.
     */
    private void showResultView() {
        emptyView.setVisibility(View.GONE);
        root.setVisibility(View.VISIBLE);
        searchFriendWithLabel.setVisibility(View.GONE);
        clearSearchFocus();
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        root.setVisibility(View.GONE);
        searchFriendWithLabel.setVisibility(View.GONE);
        clearSearchFocus();
    }

    private void showLabelView() {
        emptyView.setVisibility(View.GONE);
        root.setVisibility(View.GONE);
        searchFriendWithLabel.setVisibility(View.VISIBLE);
    }

    private void clearSearchFocus() {
        // While the field can't take focus, a tap on it reaches onClick, which calls
        // showSearchInput.
        etSearch.setFocusable(false);
        etSearch.setFocusableInTouchMode(false);
        renlaliaSearchhiddenview.setVisibility(View.GONE);
        ActivityHelper.hideSoftInput(this);
    }

    private void showSearchInput() {
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();
        renlaliaSearchhiddenview.setVisibility(View.VISIBLE);
        ActivityHelper.showSoftInput(this, etSearch);
    }

    /**
     * 按ID、手机号或昵称、个性号搜索
     */
    private void doSearch() {
        ActivityHelper.hideSoftInput(this, etSearch);
        // Blank input is dropped after the keyboard is hidden, and the current panel stays as it
        // is.
        if (etSearch.getText().toString().trim().length() == 0) {
            return;
        }
        keyword = etSearch.getText().toString().trim();
        // 超过四位的纯数字按手机号或ID搜索,其余按昵称和个性号搜索
        if (!TextHelper.isNumeric(keyword) || keyword.length() <= 4) {
            searchByKeyword(keyword);
        } else {
            if (keyword.length() == 11 && TextHelper.isMobileNum(keyword)) {
                //如果是十一位纯数字且满足手机号规则,就当作手机号搜索
                searchByPhone("+86" + keyword, 4);
            } else {
                // Digit strings too long for an int, such as "123456789012", throw
                // NumberFormatException and fall back to the keyword search.
                try {
                    masterId = Integer.parseInt(keyword);
                    searchById(masterId);
                } catch (NumberFormatException e) {
                    searchByKeyword(keyword);
                }
            }
        }
    }

    /**
     * 按关键字搜索昵称和个性号
     *
     * @param keyword 关键字
     */
    private void searchByKeyword(String keyword) {
        if (NetworkHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.friends_search_waiting, 15000);
            // The check's reply arrives as message 40000016, which decides whether fetchUserPage
            // runs.
            UserSettings.checkSensitiveWord(0, keyword);
        } else {
            // Offline, only the list's refresh state is closed, and no request is sent.
            listView.onRefreshCompleteError(searchAdapter.isEmpty(), !isEnd);
        }
    }

    /**
     * 按用户id搜索
     *
     * @param id 被搜索用户id
     */
    private void searchById(final int id) {
        // Group ids never reach the user lookup and go straight to the empty view.
        if (UserCardManager.isGroupUserId(id)) {
            showEmptyView();
            return;
        }
        // Searching for one's own id shows a toast and leaves the panels unchanged.
        if (id == MasterManager.getMasterId()) {
            dismissWaitingDialog();
            showToast(R.string.renlalia_tip_myself_id);
        } else if (NetworkHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.friends_search_waiting, 15000);
            // This activity is passed in as the UserInfoListener, so the card is delivered to
            // onUserInfoLoaded.
            UserViewHelper.queryUserInfo(id, new WeakUserInfoCallback(this), true);
        } else {
            listView.onRefreshCompleteError(searchAdapter.isEmpty(), !isEnd);
            showToast(R.string.common_network_unavailable);
        }
    }

    /**
     * 按手机号搜索用户
     */
    private void searchByPhone(String phone, int accountType) {
        // The phone already carries the +86 prefix, so the bound phone is compared in that form; a
        // match shows a toast and sends no request.
        if(MasterManager.getMaster().getBindPhone()!=null&&MasterManager.getMaster().getBindPhone().equals(phone)){
            showToast(R.string.renlalia_tip_myself_phone);
            return;
        }
        if (NetworkHelper.isAvailable(getContext())) {
            showWaitingDialog(R.string.friends_search_waiting, 15000);
            // The reply comes back as message 40160004 carrying the resolved user id.
            AccountRequests.queryUserIdByAccount(phone, accountType);
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    private void fetchUserPage(String keyword) {
        // Requests the first page, with an empty order id and 24 users, unless
        // showNetworkUnavailableIfNeed returns true.
        if (!showNetworkUnavailableIfNeed()) {
            requestUsers("", keyword, 24);
        } else {
            listView.onRefreshCompleteError(searchAdapter.isEmpty(), !isEnd);
        }
    }

    private void requestUsers(String orderId, String nickname, int pageSize) {
        // The callback hides the waiting dialog itself only for empty or failed pages; non-empty
        // pages go to handleMessage as message 40160005, which hides the dialog and merges the
        // data.
        UserListApi.findUserByName(orderId, nickname, pageSize, result -> {
            if (result.isSuccess()) {
                isEnd = !result.isComplete();
                if (result.getData() == null || result.getData().size() == 0) {
                    // An empty load-more page keeps the existing rows and only closes the loader,
                    // while an empty first page switches to the empty view.
                    if (isRefresh) {
                        showEmptyView();
                    }
                    dismissWaitingDialog();
                    listView.onRefreshComplete(searchAdapter.isEmpty(), !isEnd);
                } else {
                    // Saves the page's order id before dispatching, so the next onLoadMore
                    // continues from it.
                    cursor = result.getOrderId();
                    MessageProxy.sendMessage(40160005, result);
                }
                // Turns pull to refresh back on after onUserInfoLoaded has turned it off for a
                // single-user result.
                listView.setPullToRefreshEnabled(true);
            } else {
                dismissWaitingDialog();
                showEmptyView();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a LabelTag from the tapped label's category and name and opens the label search
        // screen with it.
        LabelInfo labelInfo = (LabelInfo) labelAdapter.getItem(position);
        if (labelInfo != null) {
            LabelTag labelTag = new LabelTag();
            labelTag.setCategoryTag(labelInfo.getCategoryTag());
            labelTag.setLabelTag(labelInfo.getLabelName());
            RenlaliaSearchLabelUI.start(this, labelTag);
        }
    }

    @Override
    public void onClick(View v) {
        // et_search_new only receives clicks while the field can't take focus, so a tap starts
        // editing; the label panel and the overlay both end it.
        switch (v.getId()) {
            case R.id.friend_search_new:
                doSearch();
                break;
            case R.id.et_search_new:
                showSearchInput();
                break;
            case R.id.search_friend_with_label:
                clearSearchFocus();
                break;
            case R.id.search_renlalia_hidden_view:
                clearSearchFocus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Pull to refresh always reloads the first page for the last keyword.
        isRefresh = true;
        if (!showNetworkUnavailableIfNeed()) {
            requestUsers("", keyword, 24);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Load-more requests the page that follows cursor and appends it.
        isRefresh = false;
        if (!showNetworkUnavailableIfNeed()) {
            requestUsers(cursor, keyword, 24);
        }
    }

    @Override
    public int getUserID() {
        return 0;
    }

    @Override
    public void onUserInfoLoaded(final UserCard userCard, final UserHonor userHonor) {
        dismissWaitingDialog();
        // A null card, card type 2 or query result 1020000 counts as not found.
        if (userCard == null || userCard.getCardType() == 2 || userCard.getQueryResult() == 1020000) {
            showEmptyView();
        } else {
            showResultView();
            // The list is replaced by this one user with no keyword highlight, and pull to refresh
            // stays off until a nickname page turns it back on.
            listView.setPullToRefreshEnabled(false);
            searchAdapter.getItems().clear();
            searchAdapter.getItems().add(Renlalia.fromUserCard(userCard, userHonor));
            searchAdapter.setKeyword("");
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers teardown before onInitView has created the binder.
        if (textWatcherBinder != null) {
            textWatcherBinder.unbind(etSearch);
        }
    }
}
