/*
 * Lists gift notifications read page by page from GiftNotifyTable; pull-to-refresh is off and
 * further pages load through the load-more callback. Each load runs on the common thread, reads
 * entries after the timestamp of the last item shown, and appends them on the UI thread. The
 * header's clear text empties the list at once and deletes every row in the background, and
 * closing the screen trims old rows. The loading flag stops loads from overlapping.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import database.FunctionDb;
import database.group.GiftNotifyTable;

import gift.adapter.GiftNotifyAdapter;
import gift.model.GiftItem;

import java.util.List;

public class GiftNotifyUI extends BaseActivity implements AbsListView.OnScrollListener, OnRefreshListener {

    private PtrWithListView listView;

    private GiftNotifyAdapter adapter;

    /**
     * Set when a load starts and cleared on the UI thread once its rows are appended; while it is
     * set, loadNotifications returns immediately.
     */
    private boolean loading;

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftNotifyUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_common_header_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(R.string.gift_notify);
        getHeader().getRightText().setText(R.string.common_clear);

        listView = (PtrWithListView) findViewById(R.id.list);
        listView.setPullToRefreshEnabled(false);
        listView.setEmptyText(R.string.gift_notify_list_no_data);
        listView.bindEmptyViewToList();
        adapter = new GiftNotifyAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void onInitData() {
        loadNotifications();
        updateClearButton();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // The list is emptied on screen before the background delete, so the clear button is
        // disabled at once.
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        updateClearButton();

        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                GiftNotifyTable table = DatabaseManager.getDataTable(FunctionDb.class, GiftNotifyTable.class);
                table.deleteAll();
            }
        });
    }

    private void updateClearButton() {
        // Clear is enabled only while the adapter holds items.
        getHeader().getRightText().setEnabled(!adapter.getItems().isEmpty());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void loadNotifications() {
        if (loading) {
            return;
        }

        loading = true;
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Zero is the cursor for the first page; later pages pass the timestamp of the
                // last item shown.
                long old = 0;
                if (!adapter.getItems().isEmpty()) {
                    old = ((GiftItem) adapter.getItems().get(adapter.getItems().size() - 1)).getTimestamp();
                }
                GiftNotifyTable table = DatabaseManager.getDataTable(FunctionDb.class, GiftNotifyTable.class);
                List<GiftItem> items = table.loadRecentNotifies(old);
                if (items != null) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.getItems().addAll(items);
                            adapter.notifyDataSetChanged();
                            updateClearButton();

                            // Fewer than 20 rows is passed as the end-of-data flag, so a page of
                            // 12 rows marks the list as fully loaded.
                            listView.onRefreshComplete(adapter.isEmpty(), items.size() < 20);
                            loading = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {

    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLoadMore(LoadMoreDelegate mLoadMoreDelegate) {
        // Each load-more request reads the page after the last item shown.
        loadNotifications();
    }

    @Override
    public void finish() {
        super.finish();
        // Trimming runs on the common thread after finish, so the screen closes without waiting
        // for it.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                GiftNotifyTable table = DatabaseManager.getDataTable(FunctionDb.class, GiftNotifyTable.class);
                table.trimOldNotifies();
            }
        });
    }
}
