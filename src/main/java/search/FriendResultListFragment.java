/*
 * Shows friend search results. The factory stores the search parameters in the arguments bundle;
 * once the view exists, the fragment reads them back and passes them to its presenter's search.
 * provideMessages adds no handlers of its own and returns the builder's list unchanged.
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
import search.presenter.FriendResultListPresenter;

public class FriendResultListFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected FriendResultListPresenter createPresenter() {
        return new FriendResultListPresenter(this);
    }

    /**
     * Parameters travel in the arguments under the key onViewCreated reads, so they are still
     * there when the framework recreates the fragment.
     */
    public static FriendResultListFragment newInstance(SearchParams searchInfo) {
        FriendResultListFragment fragment = new FriendResultListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("search_info", searchInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment created without arguments, rather than through newInstance, never starts a
        // search.
        if (getArguments() != null) {
            SearchParams searchParams = getArguments().getParcelable("search_info");
            ((FriendResultListPresenter) presenter).search(searchParams);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_list;
    }
}
