/*
 * Deprecated paged list of exchange records with pull-to-refresh and load-more, using a page size
 * of 24 in both the list and every request. loadRecords asks for the first page with cursor 0,
 * while onLoadMore passes the insert time of the last shown record as the cursor. Both requests
 * finish in onRecordsLoaded, which runs on the UI thread, notifies the adapter over the list from
 * ShopGoodsManager.getVipGoods and tells the list whether to stop loading more.
 */
package shop;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.List;

import shop.adapter.ExchangeRecordAdapter;
import shop.order.GoodInfo;
import shop.order.VoidCallback;
import shop.wallet.ShopGoodsManager;

@Deprecated
public class ShopExchangeRecordUI extends BaseActivity implements OnRefreshListener {

    private PtrWithListView listView;

    private ExchangeRecordAdapter recordAdapter;

    /**
     * Holds the negation of ShopGoodsManager.hasMore(), as set in onRecordsLoaded.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_exchange_record);
    }

    @Override
    protected void onInitView() {
        listView = (PtrWithListView) findViewById(R.id.list_exchange_record);
        listView.bindEmptyViewToList();
        listView.setEmptyText(R.string.shop_tip_list_no_data);
        listView.setOnRefreshListener(this);
        // Must match the 24 passed to loadHistory so the list judges page ends correctly.
        listView.setPageSize(24);

        recordAdapter = new ExchangeRecordAdapter(getContext(), ShopGoodsManager.getVipGoods(), getHandler());
        listView.getListView().setAdapter(recordAdapter);
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.shop_exchage_record_title);
        // When offline nothing is requested and the list keeps its empty view.
        if (NetworkHelper.isAvailable(getContext())) {
            loadRecords();
        }
    }

    private void loadRecords() {
        AppLogger.d("test", "initProductsInfo.getGoodInfo", false);
        ShopGoodsManager.loadHistory(0, 24, new VoidCallback() {

            @Override
            public void onDone() {
                onRecordsLoaded();
            }
        });
    }

    private void onRecordsLoaded() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                recordAdapter.notifyDataSetChanged();
                // Because the field is negated here and negated again in the call, the second
                // argument of onRefreshComplete equals ShopGoodsManager.hasMore().
                hasMore = !ShopGoodsManager.hasMore();
                listView.onRefreshComplete(recordAdapter.isEmpty(), !hasMore);
            }
        });
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        finish();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        loadRecords();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        List<GoodInfo> records = recordAdapter.getItems();
        // With no records there is no cursor to page from, so loading is completed and marked
        // finished.
        if (records == null || records.isEmpty()) {
            listView.onRefreshComplete(recordAdapter.isEmpty(), true);
            return;
        }

        // Paging is keyed on the insert time of the last shown record, not on an offset.
        ShopGoodsManager.loadHistory(records.get(records.size() - 1).getInsertDt(),
                24, new VoidCallback() {

                    @Override
                    public void onDone() {
                        onRecordsLoaded();
                    }
                });
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
