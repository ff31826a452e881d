/*
 * Activity that shows room search for a loader id. start() puts the id into the launching intent
 * under "extra_loader_id", onCreate sets the layout, and onInitData reads the id back and passes
 * it to the presenter's showRoomType. A launch without the extra falls back to 14.
 */
package search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.List;

import search.presenter.SearchTypeRoomPresenter;

public class SearchTypeRoomUI extends UIActivity {

    @Override
    protected Presenter createPresenter() {
        return createSearchTypeRoomPresenter();
    }

    public static void start(Context context, int loaderId) {
        Intent intent = new Intent(context, SearchTypeRoomUI.class);
        intent.putExtra("extra_loader_id", loaderId);
        context.startActivity(intent);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    /**
     * The protected factory lets subclasses supply their own SearchTypeRoomPresenter;
     * createPresenter delegates here, so onInitData's cast matches whatever this returns.
     */
    protected SearchTypeRoomPresenter createSearchTypeRoomPresenter() {
        return new SearchTypeRoomPresenter(this);
    }

    @Override
    protected void onPreInitView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search_type_room);
    }

    @Override
    protected void onInitData() {
        // The default of 14 applies only when the intent lacks the extra, as when the activity is
        // started without start().
        int loaderId = getIntent().getIntExtra("extra_loader_id", 14);
        ((SearchTypeRoomPresenter) presenter).showRoomType(loaderId);
    }
}
