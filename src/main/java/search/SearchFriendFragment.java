/*
 * Shows friend search for a given word. The factory stores the word in the arguments; once the
 * view exists, the fragment reads it back and starts the presenter's search with it. Message
 * handling adds nothing beyond the builder's list.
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

import search.presenter.SearchFriendPresenter;

public class SearchFriendFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected SearchFriendPresenter createPresenter() {
        return new SearchFriendPresenter(this);
    }

    public static SearchFriendFragment newInstance(String word) {
        SearchFriendFragment fragment = new SearchFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_word", word);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // A Bundle returns null for a key it lacks, so the presenter may receive null here.
            String word = getArguments().getString("search_word");
            ((SearchFriendPresenter) presenter).search(word);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_friend;
    }
}
