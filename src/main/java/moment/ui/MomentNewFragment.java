/*
 * Hosts the moments screen: a header with search, send and audio-play controls above a tab strip
 * bound to a ViewPager of feed pages built by MomentPageAdapter from pageTypes. onCreateView
 * registers messageCodes, and the codes that reach onHandleMessage drive the header: the audio
 * player view and its title animation, upload progress, the failed-send tip, the news tip and the
 * red dot on the first tab. Feed scrolling comes back through onPageChanged, which slides
 * layoutTop up by at most 54dp. headerOffset tracks that slide, and resetHeaderScroll zeroes it on
 * tab selection, resume, unhide and reselect. onResume and onPause pass visibility to the current
 * page, and onPause also pauses the shared video player.
 */
package moment.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.UserRequest;

import booter.BaseApplication;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.FragmentTabManager;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.header.StatusBarUtils;
import common.image.AvatarOrnamentHelper;
import common.prefs.RedDotSettings;
import common.ui.BaseFragment;
import common.util.AnalyticsEventQueue;
import common.util.BadgeManager;

import home.FrameworkUI;
import home.support.RankLoader;

import moment.DynamicMomentFragment;
import moment.MomentNewsUI;
import moment.UserMomentUI;
import moment.adapter.MomentPageAdapter;
import moment.data.AudioPlayerManager;
import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.data.loader.MomentLoaderManager;
import moment.model.MomentInfo;
import moment.model.MomentNews;
import moment.video.PlayerManager;
import moment.video.YwVideoPlayer;
import moment.widget.MomentRecordPlayerView;
import moment.widget.MomentUploadProgressView;

import search.SearchUI;

/**
 * Acts as the pager adapter's PageChangeListener and as a tab listener for the enclosing
 * framework, forwarding reselects to whichever feed page is current.
 */
public class MomentNewFragment extends BaseFragment implements View.OnClickListener, FragmentTabManager.OnTabListener, FrameworkUI.TabReselectListener,
        MomentPageAdapter.PageChangeListener {

    private LinearLayout layoutTop;
    /**
     * Pixels that layoutTop is scrolled up, held between 0 and the 54dp maximum by onPageChanged;
     * it must stay equal to the view's actual scroll, so both are reset together.
     */
    private int headerOffset;
    private TextView sendFailureTip;
    private View newsTipLayout;
    private RecyclingImageView newsAvatar;
    private TextView newsTipText;
    private ImageView recordPlayIcon;
    private MomentRecordPlayerView recordPlayerView;
    private MomentUploadProgressView uploadProgressView;
    private YwTabLayout tabLayout;
    private ViewPager viewPager;

    private MomentPageAdapter pageAdapter;

    // 在 onHandleMessage 中处理的消息
    private int[] messageCodes = new int[]{
            40000024,
            40200039,
            40200042,
            40200047,
            40200048,
            40200049,
            40200022,
            40200041,
            40200008,
            40200057,
            40140044,
            40140049
    };
    /**
     * One entry per pager page, in tab order, so there are four pages at indices 0 to 3; the last
     * type is read from MomentLoaderManager once, when the field is initialized.
     */
    private int[] pageTypes = {
            5, 7,
            1, MomentLoaderManager.getInstance().getExtraPageType(),
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A MomentInfo in the arguments opens its detail screen immediately, and the fragment
        // still inflates its own layout underneath.
        if (getArguments() != null) {
            MomentInfo momentInfo = (MomentInfo) getArguments().getSerializable("MomentInfo");
            if (momentInfo != null) {
                MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(momentInfo));
            }
        }
        // Each code in messageCodes is registered here so that it is delivered to onHandleMessage.
        registerMessages(messageCodes);
        return inflater.inflate(R.layout.ui_moment_new, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarPaddingSdk23(rootView.findViewById(R.id.v5_common_header));
        layoutTop = rootView.findViewById(R.id.layout_top);

        sendFailureTip = rootView.findViewById(R.id.moment_send_failure_tip);
        sendFailureTip.setOnClickListener(this);
        newsTipLayout = rootView.findViewById(R.id.layout_news_tip);
        newsAvatar = rootView.findViewById(R.id.news_avatar);
        newsTipText = rootView.findViewById(R.id.news_tip);
        newsTipLayout.setOnClickListener(this);
        recordPlayIcon = rootView.findViewById(R.id.moment_record_play_icon);
        recordPlayerView = rootView.findViewById(R.id.record_player_view);
        uploadProgressView = rootView.findViewById(R.id.moment_upload_view);
        tabLayout = rootView.findViewById(R.id.moment_tab_layout);
        viewPager = rootView.findViewById(R.id.moment_viewpager);
        //获取用户关注列表
        UserRequest.getFocusList(0);
        String[] momentMainTitle = getResources().getStringArray(R.array.moment_plaza_title_for_a);
        // Passing this fragment as the listener is how the pages' scroll distances reach
        // onPageChanged.
        pageAdapter = new MomentPageAdapter(getChildFragmentManager(), pageTypes, momentMainTitle, this);
        viewPager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Page 1 is selected before setupListeners attaches the tab and page listeners, so this
        // initial selection is neither tracked for analytics nor reloaded through onPageSelected.
        viewPager.setCurrentItem(1);
        setupListeners(rootView);
        // The first tab's red dot mirrors the friend setting at startup; selecting that tab or
        // page later hides it.
        if (RedDotSettings.isMomentFriend()) {
            YwTabLayout.Tab tabAt = tabLayout.getTabAt(0);
            if (tabAt != null) {
                tabAt.showHintPoint(true);
            }
        }
    }

    private void setupListeners(View rootView) {
        rootView.findViewById(R.id.layout_play_icon).setOnClickListener(this);
        rootView.findViewById(R.id.moment_search_icon).setOnClickListener(this);
        rootView.findViewById(R.id.moment_send_icon).setOnClickListener(this);
        // Runs once before any selection event so the initially selected tab already has the wider
        // width.
        adjustTabWidths();
        tabLayout.addOnTabSelectedListener(new YwTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(YwTabLayout.Tab tab) {
                // Widths are recomputed first because adjustTabWidths reads the newly selected
                // position.
                adjustTabWidths();
                resetHeaderScroll();
                // With the friend setting on, selecting tab 0 makes the current page act as if
                // reselected and marks it with setFlag(true); any other tab clears that flag on
                // the current page.
                if (tab.getPosition() == 0) {
                    if (RedDotSettings.isMomentFriend()) {
                        BaseFragment homeFragment = pageAdapter.getCurrentFragment();
                        if (homeFragment instanceof FrameworkUI.TabReselectListener) {
                            ((FrameworkUI.TabReselectListener) homeFragment).onTabReselected();
                        }
                        if (homeFragment instanceof DynamicMomentFragment) {
                            ((DynamicMomentFragment) homeFragment).setFlag(true);
                        }
                    }
                    // The dot is hidden and badges refreshed on tab 0 whether or not the setting
                    // was on.
                    tab.showHintPoint(false);
                    BadgeManager.refreshAll();
                } else {
                    BaseFragment homeFragment = pageAdapter.getCurrentFragment();
                    if (homeFragment instanceof DynamicMomentFragment) {
                        ((DynamicMomentFragment) homeFragment).setFlag(false);
                    }
                }
            }

            @Override
            public void onTabUnselected(YwTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(YwTabLayout.Tab tab) {
                BaseFragment homeFragment = pageAdapter.getCurrentFragment();
                if (homeFragment instanceof FrameworkUI.TabReselectListener) {
                    ((FrameworkUI.TabReselectListener) homeFragment).onTabReselected();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change is recorded first, including swipes that do not pass through a
                // tab click.
                trackPage(position);
                // Page 0 mirrors the tab 0 handling, but it reaches the page through
                // getItem(position) rather than getCurrentFragment.
                if (position == 0) {
                    if (RedDotSettings.isMomentFriend()) {
                        Fragment fragment = pageAdapter.getItem(position);
                        if (fragment instanceof FrameworkUI.TabReselectListener) {
                            ((FrameworkUI.TabReselectListener) fragment).onTabReselected();
                        }
                    }
                    YwTabLayout.Tab tabAt = tabLayout.getTabAt(position);
                    if (tabAt != null) {
                        tabAt.showHintPoint(false);
                    }
                    BadgeManager.refreshAll();
                }
                // Every selected page is reloaded, and the cast requires each page the adapter
                // returns to be a DynamicMomentFragment or it throws ClassCastException.
                DynamicMomentFragment f = (DynamicMomentFragment) pageAdapter.getItem(position);
                f.reloadMoments();
            }

            // Maps a pager position to an analytics event id: 0 to 501, 2 to 503, 3 to 502, 4 to
            // 504, and any other position, such as 1, to 506.
            private void trackPage(int position) {
                int page;
                switch (position) {
                    case 3:
                        page = 502;
                        break;
                    case 2:
                        page = 503;
                        break;
                    case 4:
                        page = 504;
                        break;
                    case 0:
                        page = 501;
                        break;
                    default:
                        page = 506;
                }
                AnalyticsEventQueue.addEvent(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 修改TabLayout中各个条目的宽度，选中条目比未被选中条目宽
     */
    private void adjustTabWidths() {
        // The selected tab gets 64dp and every other tab 54dp, each converted to pixels by
        // ViewHelper.dp2px.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            YwTabLayout.TabView tabItem = tabLayout.getTabAt(i).getTabView();
            if (tabItem != null) {
                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) tabItem
                        .getLayoutParams();
                // The selected position is read at call time, so this must run after a selection
                // change to give the new tab the wide width.
                if (i == tabLayout.getSelectedTabPosition()) {
                    mLayoutParams.width = ViewHelper.dp2px(getContext(), 64);
                } else {
                    mLayoutParams.width = ViewHelper.dp2px(getContext(), 54);
                }
                tabItem.setLayoutParams(mLayoutParams);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The audio player is stopped and released before the superclass teardown; afterwards the
        // fragment is handed to the reference watcher from BaseApplication.
        AudioPlayerManager.getInstance().stop();
        AudioPlayerManager.getInstance().release();
        super.onDestroy();
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the current page it is visible again; onPause sends the matching false.
        pageAdapter.setCurrentFragmentVisible(true);
        // A positive discover-moment count clears the visitor badge count on every resume.
        if (RedDotSettings.getDiscoverMomentCount() > 0) {
            BadgeManager.clearVisitorCount();
        }
        updateNewsTip();
        resetHeaderScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageAdapter.setCurrentFragmentVisible(false);
        // Only the shared player from PlayerManager is paused, and only if one exists.
        YwVideoPlayer videoPlayer = PlayerManager.getInstance().getPlayer();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the fragment is shown again, the latest moments are refreshed, the current feed
            // page reloads its images, and the header is scrolled back into view.
            RankLoader.getInstance().refreshLatestMoments(false);
            if (pageAdapter.getItem(viewPager.getCurrentItem()) instanceof DynamicMomentFragment) {
                ((DynamicMomentFragment) pageAdapter.getItem(viewPager.getCurrentItem())).refreshImages();
            }
            resetHeaderScroll();
        }
    }

    /**
     * Clears the tracked offset and the view scroll together; if only the view were reset, the
     * next onPageChanged would start from a stale offset and the header would jump.
     */
    private void resetHeaderScroll() {
        headerOffset = 0;
        layoutTop.scrollTo(0, 0);
    }

    @Override
    public void onTabReselected() {
        BaseFragment homeFragment = pageAdapter.getCurrentFragment();
        if (homeFragment instanceof FrameworkUI.TabReselectListener) {
            ((FrameworkUI.TabReselectListener) homeFragment).onTabReselected();
        }
        resetHeaderScroll();
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            // Hides the player view and posts 40200054, the same pair the play-icon click sends
            // when hiding.
            case 40200042:
                recordPlayerView.hide();
                MessageProxy.sendEmptyMessage(40200054);
                break;
            case 40200039: // 声音播放状态
                // arg1 carries the playback state that updateRecordIcon switches on; state 1 also
                // shows the player view.
                if (1 == msg.arg1) {
                    recordPlayerView.show();
                }
                updateRecordIcon(msg.arg1);
                break;
            case 40200047:
                // Each upload code pushes MomentManager's current upload into the progress view
                // and posts a follow-up code: 40200047 and 40200049 post 40200055, and 40200048
                // posts 40200056.
                if (uploadProgressView != null) {
                    uploadProgressView.setUploadMomentInfo(MomentManager.getCurrentUpload());
                    MessageProxy.sendEmptyMessage(40200055);
                }
                break;
            case 40200048:
                if (uploadProgressView != null) {
                    uploadProgressView.setComplete(MomentManager.getCurrentUpload());
                    MessageProxy.sendEmptyMessage(40200056);
                }
                break;
            case 40200022:
                //更新失败动态的提示
                updateSendFailureTip();
                break;
            case 40200057:
                updateSendFailureTip();
                updateNewsTip();
                break;
            case 40200049:
                if (uploadProgressView != null) {
                    uploadProgressView.setProgress(MomentManager.getCurrentUpload());
                    MessageProxy.sendEmptyMessage(40200055);
                }
                break;
            // Both codes move the pager to index 2, which fires onPageSelected, so that page is
            // tracked as 503 and reloaded.
            case 40140044:
            case 40140049:
                AppLogger.e("MomentNewUI", "com from own coin");
                if (viewPager != null) {
                    viewPager.setCurrentItem(2);

                }

                break;
            case 40200008:
                updateNewsTip();
                break;

            // Sets the first tab's red dot to match the friend setting, showing or hiding it.
            case 40000024:
                YwTabLayout.Tab tabAt = tabLayout.getTabAt(0);
                if (RedDotSettings.isMomentFriend()) {
                    if (tabAt != null) {
                        tabAt.showHintPoint(true);
                    }
                } else {
                    if (tabAt != null) {
                        tabAt.showHintPoint(false);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 更新播放Record动画效果以及View显示状态
     */
    private void updateRecordIcon(int state) {
        // States come from arg1 of code 40200039: 1 starts the animation, 2 and any unknown value
        // clear and hide the icon, 3 stops a running animation but leaves the icon visible, and 4
        // resumes it.
        switch (state) {
            case 1:  // 播放
                // The resource must be set before getDrawable so that the cast gets the
                // AnimationDrawable to start.
                recordPlayIcon.setImageResource(R.drawable.moment_record_player_title_anim);
                recordPlayIcon.setVisibility(View.VISIBLE);
                ((AnimationDrawable) recordPlayIcon.getDrawable()).start();
                break;
            case 2:    // 停止
                recordPlayIcon.clearAnimation();
                recordPlayIcon.setImageDrawable(null);
                recordPlayIcon.setVisibility(View.GONE);
                break;
            case 3:   // 暂停
                if (recordPlayIcon.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) recordPlayIcon.getDrawable();
                    if (animationDrawable != null && animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
                break;
            // When the drawable was cleared, the animation resource is loaded again before it
            // starts; visibility is not changed here, so an icon hidden by state 2 stays GONE.
            case 4:    // 继续
                AnimationDrawable animationDrawable;
                if (recordPlayIcon.getDrawable() instanceof AnimationDrawable) {
                    animationDrawable = (AnimationDrawable) recordPlayIcon.getDrawable();
                } else {
                    recordPlayIcon.setImageResource(R.drawable.moment_record_player_title_anim);
                    animationDrawable = (AnimationDrawable) recordPlayIcon.getDrawable();
                }
                if (animationDrawable != null)
                    animationDrawable.start();
                break;
            default:
                recordPlayIcon.clearAnimation();
                recordPlayIcon.setImageDrawable(null);
                recordPlayIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 更新失败动态提示条
     */
    protected void updateSendFailureTip() {
        //当有发送失败的动态,显示重新发送的提示条
        if (MomentManager.hasFailedMoments()) {
            // The tip is visible while MomentManager reports failed moments; clicking it opens the
            // user's own moments page.
            sendFailureTip.setVisibility(View.VISIBLE);
        } else {
            sendFailureTip.setVisibility(View.GONE);
        }
    }

    /**
     * 更新动态消息
     */
    protected void updateNewsTip() {
        // count is read once; for example, with 3 news items the layout is shown, item 0's user
        // avatar is loaded, and "3" is formatted into moment_latest_news_tip.
        int count = MomentManager.getMomentNews().size();
        if (count > 0) {
            newsTipLayout.setVisibility(View.VISIBLE);
            //显示第一条消息的用户头像
            if (MomentManager.getMomentNews().size() > 0) {
                MomentNews momentNews = MomentManager.getMomentNews().get(0);
                if (momentNews != null) {
                    AvatarOrnamentHelper.loadRoundedAvatar(momentNews.getUserId(), newsAvatar);
                }
            }
            //动态消息文字提示
            newsTipText.setText(String.format(AppUtils.getContext().getString(R.string.moment_latest_news_tip), count + ""));
        } else {
            newsTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabSelected() {
        // Acts only when the friend setting is on and the pager is already on page 0; page 0 is
        // fetched with getItem(0) and told it was reselected.
        if (RedDotSettings.isMomentFriend()) {
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                BaseFragment homeFragment = (BaseFragment) pageAdapter.getItem(0);
                if (homeFragment instanceof FrameworkUI.TabReselectListener) {
                    ((FrameworkUI.TabReselectListener) homeFragment).onTabReselected();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_search_icon:
                AnalyticsEventQueue.addEvent(507);
                SearchUI.start(getActivity(), 0);
                break;
            case R.id.moment_send_failure_tip:
                // Opens the moments page of the user with MasterManager.getMasterId(), where
                // failed moments can be sent again.
                UserMomentUI.startUser(getActivity(), MasterManager.getMasterId());
                break;
            case R.id.moment_send_icon:
                AnalyticsEventQueue.addEvent(505);
                // Opens the voice recorder with mode argument 1 after recording event 505.
                MomentUtils.openVoiceRecord((Context) getActivity(), 1);
                break;
            case R.id.layout_play_icon:
                // Toggles the player view by its current visibility, posting 40200054 when hiding
                // and 40200053 when showing.
                if (recordPlayerView.getVisibility() == View.VISIBLE) {
                    recordPlayerView.hide();
                    MessageProxy.sendEmptyMessage(40200054);
                } else {
                    recordPlayerView.show();
                    MessageProxy.sendEmptyMessage(40200053);
                }
                break;
            case R.id.layout_news_tip:
                MomentNewsUI.start(getActivity(), 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageChanged(int disY) {
        // Ignores calls that arrive before the view exists and zero distances.
        if (null == layoutTop || disY == 0)
            return;
        int maxOffset = ViewHelper.dp2px(getContext(), 54);
        // The distance is subtracted, so a negative disY raises the offset; with a 54dp maximum of
        // 162px, an offset of 100 and a disY of -30 gives 130, so layoutTop scrolls by 30.
        headerOffset -= disY;
        if (headerOffset < 0) {
            headerOffset = 0;
        } else if (headerOffset > maxOffset) {
            headerOffset = maxOffset;
        }
        // At either bound, scrollTo puts the view exactly at the clamped offset; for example, an
        // offset of 100 with a disY of -80 clamps to 162 and snaps there instead of scrolling by
        // 80, and between the bounds scrollBy follows the raw distance.
        if (headerOffset == maxOffset) {
            layoutTop.scrollTo(0, maxOffset);
        } else if (headerOffset == 0) {
            layoutTop.scrollTo(0, 0);
        } else {
            layoutTop.scrollBy(0, -disY);
        }
    }
}
