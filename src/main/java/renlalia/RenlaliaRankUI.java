/*
 * An activity that hosts two ranking tabs in a ViewPager under a transparent header. Tab titles
 * come from string resources and are also passed to RenlaliaRankPagerAdapter, which builds the
 * pages. Swiping updates the highlighted header tab, tapping a tab moves the pager, and the right
 * header icon opens a help page in HybridUI.
 */
package renlalia;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ApiUrls;
import common.adapters.YWFragmentPagerAdapter;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.HybridUI;

import home.support.RenlaliaRankPagerAdapter;

import java.util.Arrays;

/**
 * 玩友排行榜
 */
public class RenlaliaRankUI extends BaseActivity {

    private ViewPager viewPager;

    /**
     * Starts the activity with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RenlaliaRankUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_renlalia_rank);
    }


    @Override
    protected void onInitView() {
        // Gives the header a transparent background and swaps the left icon for the exit icon.
        setupHeaderStyle();
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.ICON);
        // 设置帮助按钮
        getHeader().getRightIconButton().setImageResource(R.drawable.icon_draw_guess_help);
        // 标签
        ColorStateList tabColor = ViewHelper.getColorStateList(getResources(), R.color.tab_header_rank_text);
        // The same array gives the header tabs and the pager pages, so both always have the same
        // count and order.
        String[] tabs = new String[]{getString(R.string.renlalia_wealth_rank38), getString(R.string.renlalia_charm_rank38)};
        initHeaderTab(tabs, tabColor, R.drawable.selector_rank_table_indicator);
        // Highlights the first tab to match the pager's starting page.
        getHeader().setTabSelected(0);
        // ViewPager
        viewPager = (ViewPager) $(R.id.renlalia_viewpager);
        YWFragmentPagerAdapter pagerAdapter = new YWFragmentPagerAdapter(getSupportFragmentManager(),
                new RenlaliaRankPagerAdapter(Arrays.asList(tabs)));
        viewPager.setAdapter(pagerAdapter);
        // Keeps the header tab in step with swipes; onHeaderTabClick handles the other direction.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getHeader().setTabSelected(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void setupHeaderStyle() {
        View heaer = $(R.id.v5_common_header);
        heaer.setBackgroundColor(getResources().getColor(R.color.transparent));
        ((ImageButton) $(R.id.common_header_left_icon_btn)).setImageResource(R.drawable.common_exit_icon_selector);
    }

    @Override
    public void onHeaderTabClick(int position) {
        getHeader().setTabSelected(position);
        // Changing the page also fires onPageSelected, which calls setTabSelected again with the
        // same position.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        super.onHeaderRightButtonClick(view);
        // The help page path is appended to the client base URL from ApiUrls.
        String url = ApiUrls.getClientUrl() + "/help/popular_rank_explain";
        HybridUI.openUrlWithProgress(getContext(), url, false);
    }
}
