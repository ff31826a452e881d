/*
 * Activity that lists search results for a given set of search parameters. start() puts the
 * parameters in the intent, and onInitData reads them back and gives them to the presenter.
 * Transition features are requested before super.onCreate, as the window requires, and the status
 * bar is set up through the base class helper.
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

import search.model.SearchParams;
import search.presenter.SearchResultListPresenter;

public class SearchResultListUI extends UIActivity {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    @Override
    protected SearchResultListPresenter createPresenter() {
        return new SearchResultListPresenter(this);
    }

    /**
     * The parameters travel as a Parcelable extra under "extra_search_info", the key onInitData
     * reads.
     */
    public static void start(Context context, SearchParams searchParams) {
        Intent intent = new Intent(context, SearchResultListUI.class);
        intent.putExtra("extra_search_info", searchParams);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content exists, so this precedes super.onCreate
        // and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search_result_list);
    }

    @Override
    protected void setStatusBar() {
        setStatusBarDarkFontAndKeyboard(true, false);
    }

    @Override
    protected void onInitData() {
        // getParcelableExtra returns null when the extra is absent, and that null is passed on to
        // the presenter as is.
        SearchParams searchParams = getIntent().getParcelableExtra("extra_search_info");
        ((SearchResultListPresenter) presenter).setSearchParams(searchParams);
    }
}
