/*
 * Activity that shows search results for a keyword across tabs. start() puts the word and the
 * starting tab type into the intent, and onInitData reads both and passes them to the presenter's
 * setSearchKeyword. Transition features are requested before super.onCreate so that they take
 * effect.
 */
package search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.Window;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.UIActivity;

import java.util.List;

import search.presenter.SearchResultPresenter;

public class SearchResultUI extends UIActivity {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected SearchResultPresenter createPresenter() {
        return new SearchResultPresenter(this);
    }

    /**
     * The word and tab type go under the keys onInitData reads back.
     */
    public static void start(Context context, String word, int tabType) {
        Intent intent = new Intent(context, SearchResultUI.class);
        intent.putExtra("extra_search_word", word);
        intent.putExtra("extra_search_tab_type", tabType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These requests must come before super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search_result);
    }

    @Override
    protected void setStatusBar() {
        setStatusBarDarkFontAndKeyboard(true, false);
    }

    @Override
    protected void onPreInitView() {

    }

    @Override
    protected void onInitData() {
        String searchWord = getIntent().getStringExtra("extra_search_word");
        // A missing tab type reads as 1, unlike the 0 default the other search screens use.
        int tabType = getIntent().getIntExtra("extra_search_tab_type", 1);
        ((SearchResultPresenter) presenter).setSearchKeyword(searchWord, tabType);
    }
}
