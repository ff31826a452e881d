/*
 * Activity form of the moment news list, started with a listType extra. It shows MomentManager's
 * in-memory news; with listType 0 it shows those merged with every stored MomentNewsTable row,
 * built on a background thread. The header clear button empties both the rows and the manager's
 * news. finish resets pending rows, clears the in-memory news, refreshes badges and sends message
 * 40200008 after 500 ms, which handleMessage also uses to reload.
 */
package moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.BadgeManager;

import database.FunctionDb;
import database.group.MomentNewsTable;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.MomentNewsAdapter;
import moment.data.MomentManager;
import moment.model.MomentNews;

/**
 * @业务点 动态消息列表界面
 */
public class MomentNewsUI extends BaseActivity implements View.OnClickListener {

    /**
     * listType 0 loads stored news at start; with 1 the clear button also closes the screen. A
     * missing extra reads as 1.
     */
    public static void start(Context context, int listType) {
        Intent intent = new Intent(context, MomentNewsUI.class);
        intent.putExtra("moment_news_list_type", listType);
        context.startActivity(intent);
    }

    private MomentNewsAdapter adapter;
    private View footerRoot;
    private ListView listView;
    private View emptyView;

    // 0 shows the full list including stored news
    private int listType;

    private int[] messageIds = {
            40200008,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40200008:
                // Outside full mode the rows are replaced with MomentManager's news; after
                // loadNews has run, listType is 0 and the merge is repeated instead.
                if (listType != 0) {
                    adapter.getItems().clear();
                    adapter.getItems().addAll(MomentManager.getMomentNews());
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                } else {
                    loadNews();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        listType = getIntent().getIntExtra("moment_news_list_type", 1);
        setContentView(R.layout.ui_moment_news);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.moment_news_title);
        getHeader().getRightTextView().setText(R.string.common_clear);

        listView = (ListView) findViewById(R.id.list);
        View footer = LayoutInflater.from(this).inflate(R.layout.custom_moment_news_footer, null);
        emptyView = findViewById(R.id.empty);
        footerRoot = footer.findViewById(R.id.footer_root);
        listView.addFooterView(footer);
        footer.findViewById(R.id.more).setOnClickListener(this);

        // Checks the table for unsent moments off the main thread and shows the footer only if
        // some exist.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                MomentNewsTable tab = DatabaseManager.getDataTable(FunctionDb.class, MomentNewsTable.class);
                if (tab.hasUnsentMoments()) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            footerRoot.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onInitData() {
        // The adapter works on a copy, so clearing MomentManager's list in finish does not empty
        // the rows on screen.
        adapter = new MomentNewsAdapter(this, new ArrayList<MomentNews>(MomentManager.getMomentNews()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        updateEmptyState();
        if (listType == 0) {
            loadNews();
        }
    }

    private void loadNews() {
        // Setting 0 makes later 40200008 messages reload the merged list and stops the clear
        // button from closing the screen.
        listType = 0;
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final List<MomentNews> news = new ArrayList<>();
                news.addAll(MomentManager.getMomentNews());
                final MomentNewsTable tab = DatabaseManager.getDataTable(FunctionDb.class, MomentNewsTable.class);
                List<MomentNews> dbNews = tab.getAllMoments();
                for (MomentNews moment : dbNews) {
                    // A stored row equal to an in-memory item is not added twice, and in-memory
                    // items stay first.
                    if (!news.contains(moment)) {
                        news.add(moment);
                    }
                }
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.getItems().clear();
                        adapter.getItems().addAll(news);
                        adapter.notifyDataSetChanged();
                        // The footer is hidden once the stored news are in the list.
                        footerRoot.setVisibility(View.GONE);
                        updateEmptyState();
                    }
                });
            }
        });
    }

    private void updateEmptyState() {
        // An empty list disables the clear action and shows the empty view.
        if (adapter.getItems().size() == 0) {
            getHeader().getRightTextView().setEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            getHeader().getRightTextView().setEnabled(true);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Clears the adapter's copy and, through clearMomentNews, the manager's news. In in-memory
        // mode (listType 1) nothing is left to show, so the screen closes.
        footerRoot.setVisibility(View.GONE);
        adapter.getItems().clear();
        MomentManager.clearMomentNews();
        adapter.notifyDataSetChanged();
        if (listType == 1) {
            finish();
        } else {
            updateEmptyState();
        }
    }

    @Override
    public void finish() {
        // The cleanup follows super.finish, so it runs on every call to finish, the clear button's
        // included: pending rows are reset on a background thread, badges refreshed, and message
        // 40200008 sent with a 500 ms delay.
        super.finish();
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MomentNewsTable.class).resetPendingMoments();
            }
        });
        MomentManager.getMomentNews().clear();
        BadgeManager.refreshAll();
        MessageProxy.sendEmptyMessageDelay(40200008, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The more button in the footer loads the merged list.
            case R.id.more:
                loadNews();
                break;
        }
    }
}
