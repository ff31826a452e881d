/*
 * Activity that shows one kind of moment feed. The launcher passes a type through the intent;
 * onPreInitView reads it, and onInitView turns it into a feed type and a title string, sets the
 * header, and adds a DynamicMomentFragment for that feed to the container. Transition window
 * features are requested before super.onCreate, because window features must be requested before
 * any content is set. It handles no messages.
 */
package search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import moment.DynamicMomentFragment;

public class SearchMomentByTypeUI extends BaseActivity {

    /**
     * Set from the intent in onPreInitView and consumed by the switch in onInitView; 0 selects the
     * picture feed.
     */
    private int momentType = 0;

    public static void start(Context context, int tabType) {
        Intent intent = new Intent(context, SearchMomentByTypeUI.class);
        intent.putExtra("extra_search_moment_type", tabType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to precede setContentView, so these calls come before
        // super.onCreate and the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search_moment_by_type);
    }

    @Override
    protected void onPreInitView() {
        // A missing extra reads as 0, which maps to the picture feed.
        if (getIntent() != null)
            momentType = getIntent().getIntExtra("extra_search_moment_type", 0);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);

        // maps the search moment type to the feed type shown by DynamicMomentFragment
        int type = 14;
        int title = R.string.search_moment_label_type_picture;
        // For example, momentType 1 gives feed 4 with the record title; any value outside 0 to 2
        // keeps the picture defaults set just above.
        switch (momentType) {
            case 0:
                type = 14;
                title = R.string.search_moment_label_type_picture;
                break;
            case 1:
                type = 4;
                title = R.string.search_moment_label_type_record;
                break;
            case 2:
                type = 15;
                title = R.string.search_moment_label_type_video;
                break;
        }

        getHeader().getTitleView().setText(title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.add(cn.velmeria.lmkit.R.id.container, DynamicMomentFragment.newInstance(type));
        // commitAllowingStateLoss does not throw if the state has already been saved; the added
        // fragment may then be dropped on restore.
        tx.commitAllowingStateLoss();
    }

    @Override
    protected boolean handleMessage(Message message) {
        // Returns false for every message, leaving all of them unhandled here.
        return false;
    }
}
