/*
 * An activity with two rank tabs in the header above a ViewPager of pages. onInitView sets the
 * header style, tab titles and help icon; onInitData then attaches a RoomListRankPagerAdapter
 * built from those titles. Tab clicks move the pager, and page swipes select the matching tab, so
 * both stay in step. The right header button opens a help page in a hybrid web view.
 */
package chatroom.roomrank;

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

import home.support.RoomListRankPagerAdapter;

import java.util.Arrays;

/**
 * 房间排行榜，包含魅力榜，贡献榜的切换
 */
public class RoomRankUI extends BaseActivity {

    private String[] tabTitles;
    private ViewPager viewPager;

    /**
     * The array is empty, so registerMessages subscribes to nothing and handleMessage never gets a
     * case to handle.
     */
    private int[] messageIds = new int[]{

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_rank);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        // Styling the header views comes before initHeader builds the header modes.
        setupHeaderStyle();
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.ICON);
        getHeader().getRightIconButton().setImageResource(R.drawable.icon_draw_guess_help);
        //文案
        ColorStateList tabColor = ViewHelper.getColorStateList(getResources(), R.color.tab_header_rank_text);
        tabTitles = new String[]{
                getString(R.string.chat_room_consume_rank_title_v38),
                getString(R.string.chat_room_like_rank_title_v38)};
        // The tab color state list gives the header text a separate color for the selected tab.
        initHeaderTab(tabTitles, tabColor, R.drawable.selector_rank_table_indicator);
        getHeader().selectTab(0);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Uses tabTitles set in onInitView, so it relies on onInitView having run first.
        RoomListRankPagerAdapter adapter = new RoomListRankPagerAdapter(Arrays.asList(tabTitles));
        YWFragmentPagerAdapter pagerAdapter = new YWFragmentPagerAdapter(getSupportFragmentManager(), adapter);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the header tab in step when the user swipes between pages.
                getHeader().selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onHeaderTabClick(final int index) {
        getHeader().selectTab(index);
        // Selecting the tab first and then the page means the later onPageSelected reselects the
        // same tab.
        viewPager.setCurrentItem(index);
    }

    private void setupHeaderStyle() {
        View header = $(R.id.v5_common_header);
        header.setBackgroundColor(getResources().getColor(R.color.transparent));
        ImageButton backBtn = (ImageButton) $(R.id.common_header_left_icon_btn);
        backBtn.setImageResource(R.drawable.common_exit_icon_selector);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RoomRankUI.class);
        context.startActivity(intent);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        // The help address is the client base URL joined with a fixed path.
        String torvedorUrl = ApiUrls.getClientUrl() + "/help/room_rank_explain";
        HybridUI.openUrlWithProgress(getContext(), torvedorUrl, false);
    }
}
