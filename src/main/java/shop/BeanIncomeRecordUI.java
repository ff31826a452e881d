/*
 * Hosts the bean income records in a ViewPager with three tabs titled all, income and payout. The
 * header is set up with an icon, tabs and nothing in its three slots and is bound to the pager;
 * BeanIncomePageAdapter, wrapped by BaseFragmentPageAdapter, supplies the pages from the title
 * list.
 */
package shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 收入记录界面
 *
 */
public class BeanIncomeRecordUI extends BaseActivity{

    public static void start(Context context) {
        Intent starter = new Intent(context, BeanIncomeRecordUI.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_income_bean);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.bean_income_record_view_pager);
        initHeaderTab(viewPager);

        // Title order is the tab order handed to the page adapter: all, then income, then payout.
        List<String> titles = new ArrayList<>(3);
        titles.add(getString(R.string.coin_payment_details_all));
        titles.add(getString(R.string.coin_payment_details_income));
        titles.add(getString(R.string.coin_payment_details_payout));

        BaseFragmentPageAdapter pageAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(),
                new BeanIncomePageAdapter(titles));
        viewPager.setAdapter(pageAdapter);

        // Opens on the first tab without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        // The left header button acts as back.
        finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
