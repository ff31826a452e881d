/*
 * Shows group search results. The factory puts the search parameters into the arguments; after the
 * view is created they are read back and passed to the presenter's search. No message handlers are
 * added beyond what the builder already holds.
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

import search.model.SearchParams;
import search.presenter.GroupResultListPresenter;

public class GroupResultListFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected GroupResultListPresenter createPresenter() {
        return new GroupResultListPresenter(this);
    }

    /**
     * Uses the same "search_info" key that onViewCreated reads; keeping the two in step is what
     * carries the request through recreation.
     */
    public static GroupResultListFragment newInstance(SearchParams searchInfo) {
        GroupResultListFragment fragment = new GroupResultListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("search_info", searchInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the list stays unsearched.
        if (getArguments() != null) {
            SearchParams searchParams = getArguments().getParcelable("search_info");
            ((GroupResultListPresenter) presenter).search(searchParams);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_list;
    }
}
