/*
 * Fragment for the user search tab: it inflates fragment_search_user through getLayoutId and, once
 * its view exists, asks its SearchUserPresenter to refresh labels. newInstance takes no arguments,
 * so the fragment carries no state in its arguments.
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

import search.presenter.SearchUserPresenter;

public class SearchUserFragment extends UIFragment {

    @Override
    protected Presenter createPresenter() {
        return createSearchUserPresenter();
    }

    public static SearchUserFragment newInstance() {
        return new SearchUserFragment();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    protected SearchUserPresenter createSearchUserPresenter() {
        return new SearchUserPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // refreshLabels runs after the base class has finished its view setup, and again each time
        // the view is recreated.
        super.onViewCreated(view, savedInstanceState);
        ((SearchUserPresenter) presenter).refreshLabels();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_user;
    }
}
