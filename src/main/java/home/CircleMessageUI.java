/*
 * Hosts a two-tab pager whose first page is MessageUI35 and second is CircleUI, with a header
 * button that opens RenlaliaSearchUI. The tab that opens is chosen from RedDotSettings: a message
 * red dot wins, then a circle red dot, and otherwise the tab saved in UserSettings on the last
 * page change. The page listener records each selection, logs an analytics event and, on the
 * second tab with network available, asks Friends for the property cache. Red-dot hints on the
 * tabs are refreshed when message 40000024 arrives and whenever the fragment is shown again.
 */
package home;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;

import api.cpp.request.Friends;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.ViewPagerEx;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.header.StatusBarUtils;
import common.prefs.RedDotSettings;
import common.prefs.UserSettings;
import common.ui.DumpPresenter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;
import common.util.AnalyticsEventQueue;

import java.util.List;

import renlalia.RenlaliaSearchUI;

/**
 * 圈子(消息)UI
 */

public class CircleMessageUI extends UIFragment {

    private ViewPagerEx viewPager;
    private YwTabLayout tabLayout;

    @Override
    protected Presenter createPresenter() {
        return createDumpPresenter();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Only message 40000024 is subscribed, and its handler just redraws the tab hint dots.
        return builder
                .add(40000024, new MessageHandler() {
                    @Override
                    public void handle(Message data) {
                        onMessage(data);
                    }

                    public void onMessage(Message msg) {
                        updateTabHints();
                    }
                })
                .getMessages();
    }

    protected DumpPresenter createDumpPresenter() {
        return new DumpPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_circle_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matches the adapter positions: index 0 titles the messages page and index 1 the
        // friends page, as read by getPageTitle.
        final String[] titles = new String[]{
                getString(R.string.home_message),
                getString(R.string.home_friends)
        };
        StatusBarUtils.applyStatusBarPaddingSdk23(view.findViewById(R.id.v5_common_header));
        tabLayout = view.findViewById(R.id.room_tablayout);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);

        view.findViewById(R.id.add_friend).setOnClickListener(this::onAddFriendClick);

        FragmentPagerAdapter viewPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager asks only for positions below getCount, which is 2, so the null branch
                // is not reached in use.
                switch (position){
                    case 0:
                        return new MessageUI35();
                    case 1:
                        return new CircleUI();
                    default:
                        return null;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        // The listener is added before setAdapter and selectDefaultTab, so any selection change
        // they cause is also saved and reported.
        setupPageListener();
        viewPager.setAdapter(viewPagerAdapter);
        selectDefaultTab();
    }

    private void onAddFriendClick(View view) {
        AnalyticsEventQueue.addEvent(312);
        RenlaliaSearchUI.start(getActivity(), 2);
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                reportPageEvent(position);
                // The saved position is what selectDefaultTab falls back to when neither tab has a
                // red dot.
                UserSettings.setCircleMsgLastSelected(position);
                if (position == 1) {
                    if(NetworkHelper.isAvailable(getActivity())) {
                        Friends.getFriendPropertyCache();
                    }
                }
            }

            private void reportPageEvent(int position) {
                // Position 1 logs event 308; any other position, here only 0, logs 316.
                switch (position) {
                    case 1:
                        AnalyticsEventQueue.addEvent(308);
                        break;
                    default:
                        AnalyticsEventQueue.addEvent(316);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Acts only on becoming visible; hiding does nothing, and the tab is re-chosen from the
        // current red dots each time.
        if (!hidden) {
            updateTabHints();
            selectDefaultTab();
        }
    }

    /**
     * Example: with no message dot but a circle dot, page 1 is shown; with neither, the last saved
     * position is restored.
     */
    private void selectDefaultTab() {
        // 默认选择有红点的选项，
        if (RedDotSettings.isMessage()) {
            viewPager.setCurrentItem(0);
        } else if (RedDotSettings.isCircle()) {
            viewPager.setCurrentItem(1);
        }else {
            // 默认选择上次选择，
            viewPager.setCurrentItem(UserSettings.getCircleMsgLastSelected());
        }
    }

    private void updateTabHints() {
        // Each tab's dot is switched on or off to mirror its RedDotSettings flag; a tab that
        // getTabAt cannot find is skipped.
        if (RedDotSettings.isMessage()) {
            YwTabLayout.Tab tabAt = tabLayout.getTabAt(0);
            if (tabAt != null) {
                tabAt.showHintPoint(true);
            }
        } else {
            YwTabLayout.Tab tabAt = tabLayout.getTabAt(0);
            if (tabAt != null) {
                tabAt.showHintPoint(false);
            }
        }

        if (RedDotSettings.isCircle()) {
            YwTabLayout.Tab tabAt = tabLayout.getTabAt(1);
            if (tabAt != null) {
                tabAt.showHintPoint(true);
            }
        } else {
            YwTabLayout.Tab tabAt = tabLayout.getTabAt(1);
            if (tabAt != null) {
                tabAt.showHintPoint(false);
            }
        }
    }
}
