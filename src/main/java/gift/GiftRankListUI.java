/*
 * Shows the gift ranking list from GiftManager.getGiftList, rebuilt each time the registered
 * message arrives after GiftManager.reload. Opening the screen asks for a reload and shows
 * whatever list is already available. It shows a waiting dialog only when that list is empty and
 * the network is available, and refreshList dismisses it. Pull-to-refresh completes at once when
 * offline or when GiftManager is ready; otherwise it reloads and waits for the message. Tapping a
 * row may open the detail screen for the row's min value.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.config.MockPropertyConfig;
import common.config.table.ConfigTableManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import gift.adapter.GiftRankAdapter;
import gift.manager.GiftManager;
import gift.model.GiftBucket;

public class GiftRankListUI extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {

    private PtrWithListView listView;

    private GiftRankAdapter adapter;

    private int[] messageIds = {40150007};

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftRankListUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 40150007) {
            refreshList();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_common_header_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.gift_ranking_list);

        listView = (PtrWithListView) findViewById(R.id.list);
        listView.setEmptyText(R.string.gift_received_list_no_data);
        listView.setOnRefreshListener(this);

        adapter = new GiftRankAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(this);
        listView.setLoadMoreEnabled(false);
        // Registered during view setup, before onInitData sends the first reload.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        requestRankings();
        refreshList();
        if (adapter.getItems().isEmpty() && NetworkHelper.isAvailable(getContext())) {
            showWaitingDialog(R.string.common_diaglog_freshen);
        }
    }

    private void requestRankings() {
        GiftManager.reload(true);
    }

    private void refreshList() {
        dismissWaitingDialog();
        adapter.getItems().clear();
        adapter.getItems().addAll(GiftManager.getGiftList());
        adapter.notifyDataSetChanged();
        // When showNetworkUnavailableIfNeed returns true, the refresh ends through the error
        // completion instead.
        if (!showNetworkUnavailableIfNeed()) {
            listView.onRefreshComplete(adapter.isEmpty());
        } else {
            listView.onRefreshCompleteError(adapter.isEmpty(), false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        GiftBucket reward = (GiftBucket) adapterView.getAdapter().getItem(position);
        MockPropertyConfig mockPropertyConfig= ConfigTableManager.getTable(MockPropertyConfig.class);
        // The detail screen opens only when MockPropertyConfig has no property for getMinValue;
        // tapping a row that has one does nothing.
        if (mockPropertyConfig.getProperty(reward.getMinValue())==null) {
            GiftRankDetailUI.start(this, reward.getMinValue());
        }

    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        if (showNetworkUnavailableIfNeed()) {
            // Completion is posted to the handler, so it runs after this callback returns.
            getHandler().post(this::showRefreshError);
            return;
        }

        if (GiftManager.isReady()) {
            getHandler().post(this::showRefreshComplete);
            return;
        }

        // The refresh completes when the message reaches handleMessage and refreshList calls
        // onRefreshComplete.
        requestRankings();
    }

    private void showRefreshError() {
        listView.onRefreshCompleteError(adapter.isEmpty(), false);
    }

    private void showRefreshComplete() {
        listView.onRefreshComplete(adapter.isEmpty());
    }

    @Override
    public void onLoadMore(LoadMoreDelegate mLoadMoreDelegate) {

    }
}
