/*
 * Search home activity. start() records an origin code in the intent, and onPreInitView reads it
 * back (default 1) and loads search history through SearchHelper. onInitData then maps that origin
 * to a search type for the SearchPresenter. onKeyDown consumes the back key itself instead of
 * passing it to the superclass.
 */
package search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.KeyEvent;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.List;

import search.loader.SearchHelper;
import search.presenter.SearchPresenter;

/**
 * <p>Description: 搜索主页</p>
 */
public class SearchUI extends UIActivity {

    /**
     * Origin code read from the intent in onPreInitView and consumed only by the type mapping in
     * onInitData.
     */
    private int from;

    @Override
    protected Presenter createPresenter() {
        return createSearchPresenter();
    }

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, SearchUI.class);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    protected SearchPresenter createSearchPresenter() {
        return new SearchPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search);
    }

    @Override
    protected void onPreInitView() {
        from = getIntent().getIntExtra("extra_from", 1);
        SearchHelper.loadHistory();
    }

    @Override
    protected void setStatusBar() {
        setStatusBarDarkFontAndKeyboard(true, false);
    }

    @Override
    protected void onInitData() {
        // Origin 0 maps to type 3, 3 maps to 1 and 4 maps to 2. Any other origin, including the
        // default 1, leaves type 0. For example, start(context, 4) ends with setSearchType(2).
        int type = 0;
        switch (from) {
            case 0:
                type = 3;
                break;
            case 3:
                type = 1;
                break;
            case 4:
                type = 2;
                break;
        }
        ((SearchPresenter) presenter).setSearchType(type);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.i("SearchUI", "onKeyDown");
        // Returning true without calling super means the superclass never receives the back key
        // down event, so its default back handling does not start from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
