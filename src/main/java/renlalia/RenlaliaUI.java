/*
 * Hosts the three-tab people browser, whose header switches between list and grid display and
 * opens the gender filter sheet. Filter changes made in RenlaliaFilterDialog come back as message
 * 40160009, which redraws the filter icons from RenlaliaStatus, and two other messages show or
 * hide the header's left and right buttons. Page selections are forwarded to the matching
 * RenlaliaFragmentUI through the pager adapter's weak lookup, and display toggles are broadcast as
 * message 40160010.
 */
package renlalia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.header.StatusBarUtils;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;
import common.util.LogTraceHelper;

import java.util.Arrays;

import renlalia.manager.RenlaliaStatus;

public class RenlaliaUI extends BaseActivity {

    private ImageButton leftIconButton;
    private ImageButton rightIconButton;
    private ImageView filterAllIcon;
    private ImageView filterConditionIcon;
    private YwTabLayout tabLayout;
    private ViewPager viewPager;

    private RenlaliaFragmentPagerAdapter pagerAdapter;
    // 用于防抖
    private long lastClickTime;
    private int[] messageIds = {
            40160009,
            40000031,
            40000030
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, RenlaliaUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 筛选条件已变更
            case 40160009:
                updateFilterIcons();
                break;
            case 40000031:
                showHeaderActions();
                break;
            case 40000030:
                hideHeaderActions();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_renlalia_new);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        View v = findViewById(R.id.v5_common_header);
        StatusBarUtils.applyStatusBarPaddingSdk23((FrameLayout)v);

        leftIconButton = findViewById(R.id.left_icon_btn);
        leftIconButton.setOnClickListener(this::onLeftIconClick);
        rightIconButton = findViewById(R.id.right_icon_btn);
        rightIconButton.setOnClickListener(this::onRightIconClick);
        // Display type 1 shows the list icon and is logged as 1; any other value shows the grid
        // icon and is logged as 2.
        if (UserSettings.getRenlaliaDisplayType() == 1) {
            rightIconButton.setImageResource(R.drawable.icon_renlalia_list_normal);
            LogTraceHelper.logNearbyPeopleList(1);
        } else {
            rightIconButton.setImageResource(R.drawable.icon_renlalia_grid_normal);
            LogTraceHelper.logNearbyPeopleList(2);
        }
        filterAllIcon = findViewById(R.id.filter_all);
        filterAllIcon.setOnClickListener(this::onFilterAllClick);
        filterConditionIcon = findViewById(R.id.filter_condition);
        filterConditionIcon.setOnClickListener(this::onFilterConditionClick);
        tabLayout = findViewById(R.id.renlalia_tab_layout);
        viewPager = findViewById(R.id.renlalia_viewpager);
        setupTabs();
        // Applies the stored filter mode once at startup; later changes arrive by message.
        updateFilterIcons();
    }

    private void onLeftIconClick(View view) {
        finish();
    }

    private void onRightIconClick(View view) {
        toggleListGrid();
    }

    private void onFilterAllClick(View view) {
        showFilterDialog();
    }

    private void onFilterConditionClick(View view) {
        showFilterDialog();
    }

    private void showFilterDialog() {
        RenlaliaFilterDialog dialog = new RenlaliaFilterDialog(this);
        dialog.show();
    }

    private void setupTabs() {
        String[] titles = {"推荐", "附近", "新秀"};
        pagerAdapter = new RenlaliaFragmentPagerAdapter(Arrays.asList(titles));
        BaseFragmentPageAdapter adapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), pagerAdapter);
        viewPager.setAdapter(adapter);
        // A limit equal to the tab count keeps all three pages alive, so getFragmentAt can usually
        // still find them.
        viewPager.setOffscreenPageLimit(titles.length);
        tabLayout.setupWithViewPager(viewPager);
        // The middle tab is selected before the listener is added, so the first page shown gets no
        // onTabSelected call and no log.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    LogTraceHelper.logTraceTemp(21);
                } else if(position == 2) {
                    LogTraceHelper.logTraceTemp(22);
                }
                // The cast matches what getFragment builds; a null result, such as a collected
                // fragment, just skips the notification.
                RenlaliaFragmentUI fragment = (RenlaliaFragmentUI) pagerAdapter.getFragmentAt(position);
                if (fragment != null) {
                    fragment.onTabSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void toggleListGrid() {
        long now = System.currentTimeMillis();
        // With clicks at 1000 ms and 1300 ms, the second is dropped because 300 is below 500;
        // lastClickTime moves only on accepted clicks, so a third click at 1600 ms goes through.
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
        RenlaliaStatus.toggleMode();
        // The setting is read after toggleMode, so the icon and the log follow whatever value
        // toggleMode left.
        if (UserSettings.getRenlaliaDisplayType() == 1) {
            rightIconButton.setImageResource(R.drawable.icon_renlalia_list_normal);
            LogTraceHelper.logTraceTemp(38);
        } else {
            rightIconButton.setImageResource(R.drawable.icon_renlalia_grid_normal);
            LogTraceHelper.logTraceTemp(25);
        }
        MessageProxy.sendEmptyMessage(40160010);
    }

    private void updateFilterIcons() {
        // Modes 5 and 6, the values the filter sheet stores for male and female, show the
        // condition icon; any other value, including 0, falls back to the all icon.
        int mode = RenlaliaStatus.resolveModeSilently();
        if (mode == 5) {
            // 男
            filterAllIcon.setVisibility(View.GONE);
            filterConditionIcon.setVisibility(View.VISIBLE);
            filterConditionIcon.setImageResource(R.drawable.renlalia_filter_male);
        } else if (mode == 6) {
            // 女
            filterAllIcon.setVisibility(View.GONE);
            filterConditionIcon.setVisibility(View.VISIBLE);
            filterConditionIcon.setImageResource(R.drawable.renlalia_filter_female);
        } else {
            // 全部或其他回退
            filterConditionIcon.setVisibility(View.GONE);
            filterAllIcon.setVisibility(View.VISIBLE);
            filterAllIcon.setActivated(true);
        }
    }

    private void showHeaderActions() {
        getHeader().getLeftButton().setVisibility(View.VISIBLE);
        getHeader().getRightButton().setVisibility(View.VISIBLE);
    }

    private void hideHeaderActions() {
        getHeader().getRightButton().setVisibility(View.GONE);
        getHeader().getLeftButton().setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
