/*
 * Hosts the room-results tab page. The factory stores the search request in the arguments, and
 * onViewCreated hands it to the presenter's setSearchRequest. The layout here is the tab variant,
 * not the plain result list used by the other result fragments.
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
import search.presenter.RoomResultTabPresenter;

public class RoomResultTabFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected RoomResultTabPresenter createPresenter() {
        return new RoomResultTabPresenter(this);
    }

    /**
     * The request is stored under the same "search_info" key the result-list fragments use.
     */
    public static RoomResultTabFragment newInstance(SearchParams request) {
        RoomResultTabFragment fragment = new RoomResultTabFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("search_info", request);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Handed over only when arguments exist; otherwise the presenter receives no request
            // at all.
            SearchParams searchParams = getArguments().getParcelable("search_info");
            ((RoomResultTabPresenter) presenter).setSearchRequest(searchParams);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_room_tab;
    }
}
