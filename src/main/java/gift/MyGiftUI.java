/*
 * Sets up a header with a title, a right text button and tabs, and a ViewPager whose two pages
 * come from GiftDetailsPagerAdapter. The tabs and the pager are kept in step both ways: a tab
 * click moves the pager, and a page change selects the matching tab. The right button opens
 * GiftGiveDetailsUI.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;

import java.util.Arrays;

import cn.jiubanapp.android.R;
import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

/**
 * 我的礼物: the gifts received and the other gift records, one tab each (GiftDetailsPagerAdapter);
 * the header's right button opens the records of gifts given.
 */
public class MyGiftUI extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    public static void start(Context context) {
        // Unlike SendGiftUI, this adds no FLAG_ACTIVITY_NEW_TASK, so callers pass an activity
        // context.
        context.startActivity(new Intent(context, MyGiftUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_my_gift);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(R.string.gift);
        getHeader().getRightTextView().setText(R.string.gift_giving_records);
        // The list order fixes the tab order, received at 0 and other at 1; onHeaderTabClick and
        // onPageSelected pass these same indices through.
        GiftDetailsPagerAdapter pagerAdapter = new GiftDetailsPagerAdapter(Arrays.asList(
                getString(R.string.my_gift_received), getString(R.string.my_gift_other)));
        viewPager = findViewById(R.id.my_gift_pager);
        viewPager.setAdapter(new BaseFragmentPageAdapter(getSupportFragmentManager(), pagerAdapter));
        viewPager.addOnPageChangeListener(this);
        initHeaderTab(viewPager);
    }

    @Override
    public void onHeaderRightButtonClick(android.view.View v) {
        GiftGiveDetailsUI.start(this);
    }

    @Override
    public void onHeaderTabClick(int which) {
        // When the page changes, setCurrentItem fires onPageSelected, which marks the same tab
        // again.
        viewPager.setCurrentItem(which);
    }

    @Override
    public void onPageSelected(int position) {
        getHeader().setTabSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
