/*
 * Fragment that lists moment news. It first shows the news MomentManager holds in memory. loadNews
 * runs at start when listType is 0, or when the more button is tapped; it merges those news with
 * every row of MomentNewsTable on a background thread and swaps the result in on the UI thread.
 * Message 40200008 refreshes the list. onDestroy resets pending rows, clears the in-memory news
 * and sends that message again after 500 ms.
 */
package moment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseFragment;
import common.ui.HeaderMode;
import common.util.BadgeManager;

import database.FunctionDb;
import database.group.MomentNewsTable;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.MomentNewsAdapter;
import moment.data.MomentManager;
import moment.model.MomentNews;

/**
 * @业务点 动态消息Fragment
 */
public class MomentNewsFragment extends BaseFragment implements View.OnClickListener, FrameworkUI.TabReselectListener {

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
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40200008:
                // Outside full mode the rows are replaced with MomentManager's news; once loadNews
                // has run, listType is 0 and the merge is repeated instead.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        if (getArguments() != null) {
            // The default 1 applies only when arguments exist; without arguments listType keeps
            // its field value 0, so stored news are loaded at start.
            this.listType = getArguments().getInt("moment_news_list_type", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_moment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupHeader(view, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.moment_news_title);
        getHeader().getRightTextView().setText(R.string.common_clear);

        listView = (ListView) view.findViewById(R.id.list);
        View footer = LayoutInflater.from(view.getContext()).inflate(R.layout.custom_moment_news_footer, null);

        emptyView = view.findViewById(R.id.empty);
        footerRoot = footer.findViewById(R.id.footer_root);
        listView.addFooterView(footer);
        // The more button is looked up in the fragment's own view, and onClick sends it to
        // loadNews.
        view.findViewById(R.id.more).setOnClickListener(this);

        // The table check runs off the main thread; the footer is made visible only if unsent
        // moments exist, and loadNews hides it again.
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

        // The adapter gets a copy of the in-memory news, so clearing MomentManager's list in
        // onDestroy leaves the rows on screen alone.
        adapter = new MomentNewsAdapter(view.getContext(), new ArrayList<MomentNews>(MomentManager.getMomentNews()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        updateEmptyState();
        if (listType == 0) {
            loadNews();
        }
    }

    private void loadNews() {
        // Switching to 0 makes every later 40200008 message reload the merged list.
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
                    // items come first.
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
                        // The footer is hidden once the stored news are shown.
                        footerRoot.setVisibility(View.GONE);
                        updateEmptyState();
                    }
                });
            }
        });
    }

    private void updateEmptyState() {
        // With no rows, the header's clear action is disabled and the empty view is shown.
        if (adapter.getItems().size() == 0) {
            getHeader().getRightTextView().setEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            getHeader().getRightTextView().setEnabled(true);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Pending rows are reset on a background thread, while the in-memory news and the visitor
        // badge count are cleared at once; message 40200008 is then sent with a 500 ms delay.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MomentNewsTable.class).resetPendingMoments();
            }
        });
        MomentManager.getMomentNews().clear();
        BadgeManager.clearVisitorCount();
        MessageProxy.sendEmptyMessageDelay(40200008, 500);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                loadNews();
                break;
        }
    }

    @Override
    public void onTabReselected() {

    }
}
