/*
 * Shows room search results for one room category. The factory stores both the search parameters
 * and a label in the arguments; onViewCreated reads them back and passes them to the presenter's
 * setupSearch. Message handling adds nothing beyond the builder's list.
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
import search.presenter.RoomResultListPresenter;

public class RoomResultListFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected RoomResultListPresenter createPresenter() {
        return new RoomResultListPresenter(this);
    }

    /**
     * The label is stored under "search_room_type", the key onViewCreated reads with a default.
     */
    public static RoomResultListFragment newInstance(SearchParams searchInfo, int label) {
        RoomResultListFragment fragment = new RoomResultListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("search_info", searchInfo);
        bundle.putInt("search_room_type", label);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            SearchParams searchParams = getArguments().getParcelable("search_info");
            // A missing label reads as 0, so the presenter still gets a value.
            int label = getArguments().getInt("search_room_type", 0);
            ((RoomResultListPresenter) presenter).setupSearch(searchParams, label);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_list;
    }
}
