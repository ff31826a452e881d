/*
 * Moment search landing page. It takes no arguments and asks the presenter to load the moment
 * labels each time its view is created. No message handlers are added beyond the builder's list.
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

import search.presenter.SearchMomentPresenter;

public class SearchMomentFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected SearchMomentPresenter createPresenter() {
        return new SearchMomentPresenter(this);
    }

    public static SearchMomentFragment newInstance() {
        return new SearchMomentFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated runs first, then the labels are loaded for the new view.
        super.onViewCreated(view, savedInstanceState);
        ((SearchMomentPresenter) presenter).loadLabels();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_moment;
    }
}
