/*
 * Shows three ranking pages in a ViewPager, one per entry of RANK_TITLES, with a RankPageIndicator
 * tab strip bound to the same pager. onInitView looks up the indicator and pager and styles a
 * transparent header. onInitData builds the fragment adapter, binds the indicator and selects the
 * first page, so it needs the views found in onInitView. Reselecting the current tab is passed on
 * to that page's fragment, and the header's right button opens an explanation page in a hybrid web
 * view.
 */
package couple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jiubanapp.android.R;

import common.ApiUrls;
import common.adapters.YWFragmentPagerAdapter;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.HybridUI;

import home.FrameworkUI;
import home.support.CoupleRankPagerAdapter;
import home.support.DrawableHelper;
import home.widget.RankPageIndicator;

import java.util.Arrays;

import moment.widget.PageIndicatorImp;

/**
 * 情侣的日榜、周榜、月榜
 */
public class CoupleRankUI extends BaseActivity {
    private RankPageIndicator pageIndicator;
    private ViewPager mViewPager;
    /**
     * The same titles list names the tabs, feeds the pager adapter and sets the offscreen limit,
     * so its length fixes the page count everywhere.
     */
    private static final String[] RANK_TITLES = {"日榜", "周榜", "月榜"};

    /**
     * A null context is ignored; otherwise the screen starts from a plain intent with no extras.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CoupleRankUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_couple_rank);
    }

    @Override
    protected void onInitView() {
        pageIndicator = (RankPageIndicator) findViewById(R.id.pager_indicator);
        pageIndicator.setTextColor(getResources().getColorStateList(R.color.selector_indicator_rank_cp));
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        //初始化title头部
        $(R.id.v5_common_header).setBackgroundResource(R.color.transparent);
        // The header is built with icon, text and icon slots, which gives the left and right image
        // views and the title text view that the next lines set.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getLeftImageView().setImageResource(R.drawable.common_exit_icon_selector);
        getHeader().getRightImageView().setImageResource(R.drawable.icon_draw_guess_help);
        getHeader().getTitleTextView().setText(R.string.cp_rank_title);
        getHeader().getTitleTextView().setTextColor(getResources().getColor(R.color.white));
    }


    @Override
    protected void onInitData() {
        // CoupleRankPagerAdapter gets the titles list and is wrapped for the fragment manager; the
        // local adapter is captured by the listener below to look up fragments by position.
        YWFragmentPagerAdapter adapter = new YWFragmentPagerAdapter(getSupportFragmentManager(), new CoupleRankPagerAdapter(Arrays.asList(RANK_TITLES)));
        mViewPager.setAdapter(adapter);
        pageIndicator.setData(mViewPager, Arrays.asList(RANK_TITLES), null);
        DrawableHelper.setBackgroundColor(pageIndicator, ContextCompat.getColor(pageIndicator.getContext(), R.color.cp_rank_table));

        //默认显示日榜
        mViewPager.setCurrentItem(0, false);
        // A limit equal to the page count (3) keeps all three rank pages alive while switching
        // tabs, so none is rebuilt on return.
        mViewPager.setOffscreenPageLimit(RANK_TITLES.length);
        // onItemClick is empty. Reselecting the current tab asks the adapter for the fragment at
        // that position and calls onTabReselected only if it implements the listener; other
        // fragments ignore it.
        pageIndicator.setItemClickListener(new PageIndicatorImp.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, String item, int position) {
            }

            @Override
            public void onItemReselected(View itemView, String item, int position) {
                Fragment fragment = adapter.getItem(position);
                if (fragment instanceof FrameworkUI.TabReselectListener) {
                    ((FrameworkUI.TabReselectListener) fragment).onTabReselected();
                }
            }
        });
    }

    /**
     * Returns false for every message; this screen handles none itself.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * The base handler runs first, then the explanation page opens at the client base URL plus a
     * fixed help path; false is passed through to HybridUI as given.
     */
    @Override
    public void onHeaderRightButtonClick(View view) {
        super.onHeaderRightButtonClick(view);
        String jbRuleUrl = ApiUrls.getClientUrl() + "/help/cp_rank_explain";
        HybridUI.openUrlWithProgress(getContext(),
                jbRuleUrl,
                false);
    }
}
