/*
 * Tabbed favorites screen whose content is driven by a FavoritePresenter. On data init it
 * refreshes the presenter, then opens the tab named by the tab_index extra, or tab 0 when that
 * extra is absent.
 */
package friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import cn.jiubanapp.android.R;

import common.ui.HeaderMode;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.List;

public class FavoriteUI extends UIActivity {

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    public static void start(Activity activity, int index) {
        Intent intent = new Intent(activity, FavoriteUI.class);
        intent.putExtra("tab_index", index);
        activity.startActivity(intent);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    /**
     * Overridable factory behind createPresenter; its FavoritePresenter return type matches the
     * cast that onInitData makes on presenter.
     */
    protected FavoritePresenter newPresenter(){
        return new FavoritePresenter(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_favorite);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
    }

    @Override
    protected void onInitData() {
        ((FavoritePresenter)presenter).refresh();
        ((FavoritePresenter)presenter).selectPage(getIntent().getIntExtra("tab_index",0));
    }
}
