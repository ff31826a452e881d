/*
 * Shows a preview of up to three friends who match a search word, plus a tip row that opens the
 * full result screen. The word comes from the public search call or from a String payload on
 * message 40330009. Both paths store it in searchWord and refresh the preview and the tip. Tapping
 * the tip opens SearchResultUI with the word and saves it to history.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.util.ArrayList;
import java.util.List;

import search.SearchFriendFragment;
import search.SearchResultUI;
import search.loader.SearchHelper;
import search.model.PagedList;
import search.widget.SearchAllItemView;

public class SearchFriendPresenter extends Presenter<SearchFriendFragment> {
    private SearchAllItemView friendList;
    private View wordTextRoot;
    private TextView wordText;

    /**
     * Shared by the tip, the preview and the click handler; the message path never sets it to
     * empty.
     */
    private String searchWord;

    public SearchFriendPresenter(SearchFriendFragment view) {
        super(view);
        friendList = (SearchAllItemView) findView(R.id.search_friend_list);
        wordText = (TextView) findView(R.id.search_word_text);
        wordTextRoot = findView(R.id.search_word_text_root);

        wordTextRoot.setOnClickListener(this::onWordClick);
    }

    private void onWordClick(View view) {
        if (!TextUtils.isEmpty(searchWord)) {
            // 1 is passed as the third start argument; nothing opens while no word is set.
            SearchResultUI.start(getContext(), searchWord, 1);
            SearchHelper.saveHistory(searchWord);
        }
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40330009, new MessageHandler() {
                    @Override
                    public void handle(Message o) {
                        onSearchMessage(o);
                    }

                    public void onSearchMessage(Message message) {
                        String word = (String) message.obj;
                        // An empty or null word is ignored, leaving the last results on screen.
                        if (!TextUtils.isEmpty(word)) {
                            searchWord = word;
                            refreshResults();
                            refreshWordTip();
                        }
                    }
                })
                .getMessages();
    }

    private void refreshResults() {
        if (TextUtils.isEmpty(searchWord)) {
            return;
        }

        List<Friend> friends = new ArrayList<>();
        if (!TextUtils.isEmpty(searchWord)) {
            friends.addAll(SearchHelper.searchFriends(searchWord));
        }

        // At most three friends are shown; the rest is reported as "has more"
        int count = friends.size();
        PagedList<Friend> resultList = new PagedList<>();
        resultList.setToken(searchWord);
        // E.g. five matches set hasMore true and add the first three; exactly three set hasMore
        // false and add all three.
        resultList.setHasMore(count > 3);
        // Total is set to -1 instead of a count.
        resultList.setTotal(-1);
        resultList.getItems().addAll(count > 3 ? friends.subList(0, 3) : friends);
        friendList.showFriendResults(resultList);

        // The view is hidden when nothing matched, after showFriendResults has already been given
        // the empty list.
        if (friends.size() > 0) {
            friendList.setVisibility(View.VISIBLE);
        } else {
            friendList.setVisibility(View.GONE);
        }
    }

    private void refreshWordTip() {
        if (TextUtils.isEmpty(searchWord)) {
            wordTextRoot.setVisibility(View.GONE);
        } else {
            String keyword = searchWord;
            // Long words are cut for the tip: "abcdefg" becomes "abcde..."; words of five
            // characters or fewer stay whole.
            if (keyword.length() > 5) {
                keyword = searchWord.substring(0, 5) + "...";
            }

            wordTextRoot.setVisibility(View.VISIBLE);

            String combined = AppUtils.getContext().getString(R.string.search_friend_search_word_tip, keyword);

            ForegroundColorSpan span = new ForegroundColorSpan(0xFFFC6577);
            SpannableStringBuilder builder = new SpannableStringBuilder(combined);
            // The highlight covers the first place the shortened word appears in the formatted
            // tip.
            int left = combined.indexOf(keyword);
            int right = left + keyword.length();
            builder.setSpan(span, left, right, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            wordText.setText(builder);
        }
    }

    public void search(String keyword) {
        // Unlike the message path, this stores an empty keyword: the tip is hidden, but
        // refreshResults returns early, so the old friend preview stays.
        searchWord = keyword;
        refreshWordTip();
        refreshResults();
    }
}
