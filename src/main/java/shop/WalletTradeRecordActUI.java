/*
 * Hosts the wallet trade record screen: a header tab strip bound to a ViewPager whose three pages
 * come from WalletTradePageAdapter. Stats reporting is tied to resume and pause.
 */
package shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;

import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

public class WalletTradeRecordActUI extends BaseActivity {
    private String tag = "WalletTradeRecordActUI";

    public static void launch(Context c) {
        Intent i = new Intent(c, WalletTradeRecordActUI.class);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_wallet_trade_record);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
        ViewPager viewPager = (ViewPager) findViewById(R.id.wallet_trade_record_view_pager);
        // Binds the header tabs to the pager before the pager has an adapter. Setting the adapter
        // below supplies the pages and their titles.
        initHeaderTab(viewPager);
        // The title order must match the adapter's positions, so all, income and payout map to
        // record types 1, 2 and 3.
        List<String> titles = new ArrayList<>(3);
        titles.add(getString(R.string.coin_payment_details_all));
        titles.add(getString(R.string.coin_payment_details_income));
        titles.add(getString(R.string.coin_payment_details_payout));

        WalletTradePageAdapter adpter = new WalletTradePageAdapter(titles);
        BaseFragmentPageAdapter pageAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), adpter);
        viewPager.setAdapter(pageAdapter);
        // Opens on the first tab without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatsHelper.onResume and onPause are called as a pair from the matching lifecycle
        // callbacks.
        StatsHelper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsHelper.onPause(this);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
