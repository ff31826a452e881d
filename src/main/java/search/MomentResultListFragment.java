/*
 * Shows moment search results. Parameters go through the arguments bundle and start the
 * presenter's search once the view exists. The presenter is also told when the fragment stops or
 * returns to the foreground: onPause marks it hidden and stops the shared GIF player, and onResume
 * clears the flag and schedules a delayed refresh.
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

import moment.feed.image.GifPlayer;

import search.model.SearchParams;
import search.presenter.MomentResultListPresenter;

public class MomentResultListFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected MomentResultListPresenter createPresenter() {
        return new MomentResultListPresenter(this);
    }

    /**
     * Same "search_info" key as onViewCreated reads back.
     */
    public static MomentResultListFragment newInstance(SearchParams searchInfo) {
        MomentResultListFragment fragment = new MomentResultListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("search_info", searchInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No search runs for a fragment created without arguments.
        if (getArguments() != null) {
            SearchParams searchParams = getArguments().getParcelable("search_info");
            ((MomentResultListPresenter) presenter).search(searchParams);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_list;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MomentResultListPresenter) presenter).setHidden(true);
        GifPlayer.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MomentResultListPresenter) presenter).setHidden(false);
        ((MomentResultListPresenter) presenter).refreshDelayed();
    }
}
