/*
 * Activity that shows the user's accompany blacklist with pull-to-refresh and load-more. Requests
 * go out through WithuRequest, and the replies come back through handleMessage as message 40030031
 * (list result) or 40030029 (set-blacklist result). mBlackList is shared with the adapter and
 * refilled from BlackListManager after each successful fetch. mLatestUserId carries the paging
 * cursor from one reply to the next load-more call.
 */
package cn.velmeria.withu.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.withu.manager.BlackListManager;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.BlackListInfo;
import cn.velmeria.withu.model.WithuInfo;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 伴随-黑名单
 */
public class BlackListUI extends BaseActivity implements OnRefreshListener {

    private final String TAG = "BlackListUI";
    private PtrWithListView mListView;

    private BlackListAdapter mAdapter;

    /**
     * The adapter receives this same list object and setItems is called with it again after each
     * fetch. Clearing it and refilling it in place keeps the two in step.
     */
    private List<WithuInfo> mBlackList = new ArrayList<WithuInfo>();

    /**
     * The paging cursor. Zero requests the first page and is also the value that marks the end of
     * the list.
     */
    private int mLatestUserId = 0;

    // 40030031: 获取黑名单结果, 40030029: 设置黑名单结果
    private int[] messages = new int[] {
            40030031,
            40030029};
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030029:
                // arg1 == 0 means success, and arg2 carries the user ID that was changed.
                if (msg.arg1 == 0) {
                    BlackListManager.addToBlackList(msg.arg2);
                    // Removal relies on WithuInfo.equals comparing only user IDs.
                    mAdapter.getItems().remove(new WithuInfo(msg.arg2));
                    mAdapter.notifyDataSetChanged();
                    // Toasts are shown only while the activity is visible. The list update runs
                    // either way.
                    if (isVisible()) {
                        showToast(R.string.common_remove_success);
                    }
                } else {
                    if (isVisible()) {
                        showToast(R.string.common_remove_failed);
                    }
                }
                break;
            case 40030031:
                // The waiting dialog is dismissed on both success and failure, so a failed first
                // load does not leave it on screen.
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    BlackListInfo info = (BlackListInfo) msg.obj;
                    // The refresh view's second flag is true only when the reply's cursor is 0. A
                    // non-zero cursor leaves load-more available.
                    if (info.getLatedtUserId() != 0) {
                        mListView.onRefreshComplete(false, false);
                        mLatestUserId = info.getLatedtUserId();
                    } else {
                        mListView.onRefreshComplete(false, true);
                        mLatestUserId = 0;
                    }
                    mLatestUserId = info.getLatedtUserId();
                    // The shown list is rebuilt from BlackListManager's copy, not from the reply's
                    // own blackList field.
                    mBlackList.clear();
                    mBlackList.addAll(BlackListManager.getWithuBlackList());
                    mAdapter.setItems(mBlackList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On failure the cursor is kept, so a later load-more retries from the same
                    // point. The end flag follows whether the cursor is 0.
                    mListView.onRefreshComplete(false, mLatestUserId == 0);
                }
                break;

            default:
                break;
        }
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_withu_blacklist);
    }

    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT,HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.profile_accompany_title_black_list_title);
        mListView = (PtrWithListView) findViewById(R.id.blackList_listview);
        // Dividers are 1 pixel high in a semi-transparent colour (alpha 0x88).
        ColorDrawable drawable = new ColorDrawable(0x88DFD0D0);
        mListView.getListView().setDivider(drawable);
        mListView.getListView().setDividerHeight(1);
        mListView.setOnRefreshListener(this);
        // Registering these two codes is what routes the list and set-blacklist replies into
        // handleMessage.
        registerMessages(messages);
    }

    protected void onInitData() {
        super.onInitData();
        mAdapter = new BlackListAdapter(this, mBlackList);
        mListView.getListView().setAdapter(mAdapter);
        mListView.getListView().setOnItemClickListener(mAdapter);
        mListView.getListView().setOnItemLongClickListener(mAdapter);
        // When offline, no request is sent and no waiting dialog is shown, so the list stays
        // empty.
        if (NetworkHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.common_loading_data);
            // The load-more flag is cleared before each first-page request (cursor 0), both here
            // and in onPullToRefresh.
            BlackListManager.setIsLoadMore(false);
            WithuRequest.getAccompanyBlackList(0);
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        if (NetworkHelper.isConnected(getContext())) {
            BlackListManager.setIsLoadMore(false);
            WithuRequest.getAccompanyBlackList(0);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (NetworkHelper.isConnected(getContext())) {
            // Load-more sets the flag and sends the cursor saved from the previous reply.
            BlackListManager.setIsLoadMore(true);
            WithuRequest.getAccompanyBlackList(mLatestUserId);
        }
    }
}
