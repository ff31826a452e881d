/*
 * Wires the search-history panel to stored history. It finds the panel's root, list and clear
 * button, and fills a vertical RecyclerView adapter from SearchHelper.getHistory(). It talks to
 * the enclosing search screen only through MessageProxy codes. Message 40330008 triggers
 * reloadHistory. Clearing, an empty history and tapping the backdrop send 40330011, which
 * SearchPresenter binds to hide this panel. Item taps and deletes return through the adapter
 * listener and become SearchHelper calls. Deletes also send 40330007 with the keyword, which
 * SearchPresenter handles by running a search.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.ui.MessageHandler;
import common.ui.Presenter;
import common.ui.MessageListBuilder;

import java.util.List;

import search.SearchHistoryFragment;
import search.adapter.SearchHistoryAdapter;
import search.loader.SearchHelper;
import search.model.SearchHistory;

/**
 * 历史presenter
 */

public class SearchHistoryPresenter extends Presenter<SearchHistoryFragment> {

    private View historyRoot;
    private RecyclerView historyList;
    private TextView historyClear;

    private SearchHistoryAdapter historyAdapter;

    public SearchHistoryPresenter(SearchHistoryFragment fragment) {
        super(fragment);
        // initGUI runs inside the constructor, so the views and historyAdapter exist before any
        // bound message can reach reloadHistory.
        initGUI();
    }

    private void initGUI() {
        historyRoot = findView(R.id.search_history_root);
        historyList = (RecyclerView) findView(R.id.search_history_list);
        historyClear = (TextView) findView(R.id.search_history_clear);

        historyClear.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clear();
            }
        });
        // A tap on the backdrop does two things: it asks the search screen to hide the panel and
        // closes the soft keyboard.
        historyRoot.setOnClickListener(this::onRootClick);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContainer().getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(layoutManager);

        historyAdapter = new SearchHistoryAdapter();
        historyList.setAdapter(historyAdapter);
        // Both callbacks ignore a null record, so the adapter may pass null without effect.
        historyAdapter.setListener(new SearchHistoryAdapter.HistoryListener() {
            @Override
            public void onHistoryClick(SearchHistory record) {
                if (record != null) {
                    SearchHelper.removeHistory(record);
                }
            }

            @Override
            public void onHistoryDelete(SearchHistory record) {
                if (record != null) {
                    deleteHistoryItem(record);
                }
            }
        });
    }

    private void onRootClick(View v) {
        MessageProxy.sendEmptyMessage(40330011);
        ActivityHelper.hideSoftInput(getContainer().getActivity());
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        // Only code 40330008 is bound here, and any such message leads to a full reload whatever
        // it carries.
        return builder.add(40330008, this::onHistoryMessage)
                      .getMessages();
    }

    private void onHistoryMessage(Message msg) {
        reloadHistory();
    }

    private void deleteHistoryItem(SearchHistory record) {
        if (record != null) {
            MessageProxy.sendMessage(40330007, record.getKeyword());
            SearchHelper.saveHistory(record.getKeyword());
        }
    }

    public void reloadHistory() {
        List<SearchHistory> history = SearchHelper.getHistory();
        // Rows are replaced only when storage holds at least one record. With zero records the
        // adapter keeps its current rows, and the panel is asked to hide instead.
        if (history.size() > 0) {
            historyAdapter.getItems().clear();
            historyAdapter.getItems().addAll(history);
            historyAdapter.notifyDataSetChanged();
        } else {
            MessageProxy.sendEmptyMessage(40330011);
        }
    }

    @Override
    public void clear() {
        // The adapter's rows are left as they are. The panel is hidden through 40330011, and the
        // next reloadHistory refills it.
        SearchHelper.clearHistory();
        MessageProxy.sendEmptyMessage(40330011);
    }
}
