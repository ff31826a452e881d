/*
 * Fragment that lists user search results. newInstance stores the SearchParams as the Parcelable
 * argument "search_info", and onViewCreated reads it back and hands it to
 * UserResultListPresenter.performSearch. Because the query lives in the arguments, the search runs
 * again whenever the view is created.
 */
package search;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import java.util.List;

import search.model.SearchParams;
import search.presenter.UserResultListPresenter;

public class UserResultListFragment extends UIFragment {

    @Override
    protected Presenter createPresenter() {
        return createUserResultListPresenter();
    }

    /**
     * The query goes into setArguments rather than a field because Android restores a fragment's
     * arguments, but not its fields, when it recreates the fragment.
     */
    public static UserResultListFragment newInstance(SearchParams searchInfo) {
        UserResultListFragment fragment = new UserResultListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("search_info", searchInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    protected UserResultListPresenter createUserResultListPresenter() {
        return new UserResultListPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments bundle, for instance when the no-argument constructor is used
        // directly, no search runs. A bundle lacking the key makes getParcelable return null, and
        // that null is passed on.
        if (getArguments() != null) {
            SearchParams searchInfo = getArguments().getParcelable("search_info");
            ((UserResultListPresenter) presenter).performSearch(searchInfo);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_list;
    }
}
