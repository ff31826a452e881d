/*
 * Hosts the ranking pages under a header with three tabs and picks the first tab from a 1-based
 * rank type in the launch intent. Tab clicks select the header tab and ask the presenter to switch
 * pages. The right header button opens the ranking rules page.
 */
package valbevo;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageButton;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.HeaderMode;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import valbevo.controller.ValbeVoActions;

import java.util.List;

public class ValbeVoRankUI extends UIActivity {

    private int rankType;
    private String[] tabTitles;

    @Override
    protected Presenter createPresenter() {
        // Delegates to createRankPresenter so the concrete presenter type can be overridden in one
        // place.
        return createRankPresenter();
    }

    public static void startWithRankType(Context context, int rankType) {
        Intent intent = new Intent(context, ValbeVoRankUI.class);
        // start() sets no extra, so it falls back to rank type 1 and the first tab.
        intent.putExtra("extra_rank_type", rankType);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ValbeVoRankUI.class));
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Adds no messages of its own to the builder.
        return builder.getMessages();
    }

    protected ValbeVoRankPresenter createRankPresenter() {
        return new ValbeVoRankPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_draw_guess_rankings);
    }

    @Override
    protected void onPreInitView() {
        rankType = getIntent().getIntExtra("extra_rank_type", 1);

        // The order of these titles must match the presenter's three pages, since both are
        // addressed by the same index.
        tabTitles = new String[]{
                getString(R.string.draw_guess_rank_tab_draw),
                getString(R.string.draw_guess_rank_tab_guess),
                getString(R.string.draw_guess_rank_tab_throw)
        };

    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.ICON);
        getHeader().getRightImageButton().setImageResource(R.drawable.icon_draw_guess_help);

        ColorStateList colorStateList = ViewHelper.getColorStateList(getResources(), R.color.tab_header_rank_text);
        initHeaderTab(tabTitles, colorStateList, R.drawable.selector_rank_table_indicator);
        $(R.id.v5_common_header).setBackgroundColor(getResources().getColor(R.color.transparent));
        ImageButton titleLeftButton = (ImageButton) $(R.id.common_header_left_icon_btn);
        titleLeftButton.setImageResource(R.drawable.common_exit_icon_selector);
    }

    @Override
    protected void onInitData() {
        // Maps a 1-based rank type to a tab index: 3 gives 2, 0 or below gives 0, and 4 or more
        // falls back to 0 because it reaches tabTitles.length.
        int index = rankType - 1;
        if (index < 0) {
            index = 0;
        }
        onHeaderTabClick(index >= tabTitles.length ? 0 : index);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        ValbeVoActions.openRuleWeb(R.string.draw_guess_web_page_url_rank_rule);
    }

    @Override
    public void onHeaderTabClick(int tabIndex) {
        getHeader().selectTab(tabIndex);
        ((ValbeVoRankPresenter) presenter).selectPage(tabIndex);
    }
}
