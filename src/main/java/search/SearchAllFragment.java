/*
 * Hosts the combined search screen's tabs. The factory records which tab should start selected,
 * and onViewCreated tells the presenter to load the tabs with that index. No message handlers are
 * registered beyond the builder's own.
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

import search.presenter.SearchAllPresenter;

public class SearchAllFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected SearchAllPresenter createPresenter() {
        return new SearchAllPresenter(this);
    }

    /**
     * The tab index is stored in the arguments under "current_tab".
     */
    public static SearchAllFragment newInstance(int currentTabType) {
        SearchAllFragment fragment = new SearchAllFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("current_tab", currentTabType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Defaults to 0 when there are no arguments or no stored tab, so loadTabs below always
        // runs with a defined index.
        int currentTab = 0;
        if (getArguments()!=null) {
            currentTab = getArguments().getInt("current_tab", 0);
        }

        ((SearchAllPresenter) presenter).loadTabs(currentTab);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_all;
    }
}
