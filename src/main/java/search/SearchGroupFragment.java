/*
 * Group search landing page. It takes no arguments; each time its view is created, it asks the
 * presenter to refresh the group labels. No message handlers are added beyond the builder's list.
 */
package search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.UIFragment;

import java.util.List;

import search.presenter.SearchGroupPresenter;

public class SearchGroupFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected SearchGroupPresenter createPresenter() {
        return new SearchGroupPresenter(this);
    }

    public static Fragment newInstance() {
        return new SearchGroupFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Labels are refreshed every time the view is recreated, not only on first creation.
        super.onViewCreated(view, savedInstanceState);
        ((SearchGroupPresenter) presenter).refreshLabels();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_group;
    }
}
