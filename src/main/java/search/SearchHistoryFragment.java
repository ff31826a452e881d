/*
 * Search history page. It needs no arguments; every creation of its view makes the presenter
 * reload the history, so a recreated view shows the current state. Message handling adds nothing
 * beyond the builder's list.
 */
package search;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.UIFragment;

import java.util.List;

import search.presenter.SearchHistoryPresenter;

public class SearchHistoryFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected SearchHistoryPresenter createPresenter() {
        return new SearchHistoryPresenter(this);
    }

    public static SearchHistoryFragment newInstance() {
        return new SearchHistoryFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SearchHistoryPresenter) presenter).reloadHistory();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_history;
    }
}
