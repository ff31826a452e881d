/*
 * Topic detail screen: a collapsing header with cover, title, label, counts, description and an
 * optional link, above tabbed pages of moments from MomentTopicPagerAdapter. It opens with a full
 * TopicInfo through startWithInfo or with only a title through startWithTitle. Given only a title,
 * onInitData asks MomentManager.fetchMomentPage, and handleMessage binds the header once a
 * 40200018 message carries a successful topic list. Pull and load-more gestures on the refresh
 * layout are reported to the current page as shown or hidden notifications. The pager's
 * TopicListener, fired by the pages' scrolling, shows or hides the join tip that opens the moment
 * editor, and onDestroy detaches that listener.
 */
package moment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.ApiResult2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.c_2;

import common.adapters.YWFragmentPagerAdapter;
import common.header.StatusBarUtils;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.util.LogTraceHelper;
import common.util.VersionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moment.appbar.AppBarStateListener;
import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.image.MomentImageLoader;
import moment.model.TopicInfo;

public class MomentTopicNewUI extends BaseActivity implements View.OnClickListener {
    private RecyclingImageView blurAvatar;
    private TextView titleView, momentCountView,
            joinCountView, descriptionView, detailView;
    private LinearLayout joinTipLayout;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private ImageButton toolbarIcon;
    private TextView toolbarTitle;
    private List<String> tabNames;
    private TextView labelTipView;
    private YwTabLayout tabLayout;
    private ViewPager viewPager;
    private MomentTopicPagerAdapter pagerAdapter;
    private String topicTitle;
    private String linkUrl;
    private TopicInfo topicInfo;
    private ImageOptions avatarOptions;
    /**
     * Registered at the end of onInitView, once the views that handleMessage updates exist.
     */
    private int[] messageIds = new int[]{
            40200018
    };
    private SmartRefreshLayout refreshLayout;

    @Override
    protected boolean handleMessage(Message message) {
        // On failure a toast is shown; on success one element of the result's list is stored in
        // topicInfo before binding, which matters because bindTopic reads its title from the
        // field, not from its argument.
        switch (message.what) {
            case 40200018:
                if (message.obj != null) {
                    ApiResult2<List<TopicInfo>> topicResult = (ApiResult2<List<TopicInfo>>) message.obj;
                    if (topicResult == null || !topicResult.isSuccess()) {
                        showToast(R.string.common_toast_dowload_failed);
                    } else {

                        topicInfo = topicResult.getData().get(2);
                        if (topicInfo != null) {
                            bindTopic(topicInfo);
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * No topic_info extra is set, so the header shows only the title and zero counts until the
     * fetched topic is bound.
     */
    public static void startWithTitle(Context context, String topicTitle) {
        Intent intent = new Intent(context, MomentTopicNewUI.class);
        intent.putExtra("topic_title", topicTitle);
        context.startActivity(intent);
    }

    /**
     * The TopicInfo travels in the intent and is read back in onCreate with getSerializableExtra.
     */
    public static void startWithInfo(Context context, TopicInfo topicInfo) {
        Intent intent = new Intent(context, MomentTopicNewUI.class);
        intent.putExtra("topic_info", topicInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These transition features exist only from Lollipop on, and both are requested before
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //必须在setContentView调用之前
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        // A title inside the TopicInfo takes priority; the plain topic_title extra is used only
        // when no info was passed.
        topicInfo = (TopicInfo) getIntent().getSerializableExtra("topic_info");
        if (topicInfo != null) {
            topicTitle = topicInfo.getTitle();
        } else {
            topicTitle = getIntent().getStringExtra("topic_title");
        }
        setContentView(R.layout.ui_discover_moment_topic_collapsing);
    }

    @Override
    protected void setStatusBar() {
        setStatusBarKeyboard(true);
    }

    @Override
    protected void onPreInitView() {
    }

    @Override
    protected void onInitView() {
        blurAvatar = (RecyclingImageView) $(R.id.discover_moment_topic_blur_avatar);
        titleView = (TextView) $(R.id.discover_moment_topic_text_title);
        labelTipView = (TextView) $(R.id.discover_moment_topic_label_tip);
        momentCountView = (TextView) $(R.id.discover_moment_topic_activity_moment);
        joinCountView = (TextView) $(R.id.discover_moment_topic_activity_join);
        descriptionView = (TextView) $(R.id.discover_moment_topic_description);
        detailView = (TextView) $(R.id.discover_moment_topic_activity_detail);
        joinTipLayout = (LinearLayout) $(R.id.discover_moment_topic_join_tip);
        initToolbar();
        initViewPagerTabs();
        initRefresh();
        detailView.setOnClickListener(this);
        joinTipLayout.setOnClickListener(this);
        registerMessages(messageIds);
    }


    private void initRefresh() {
        refreshLayout = (SmartRefreshLayout) $(R.id.discover_moment_topic_refresh);
        // Each lambda is cast to a listener type to pick the matching overload of a; the two
        // gestures go to onRefresh and onLoadMore below.
        refreshLayout.a((c_2) refreshLayout1 -> onRefresh(refreshLayout1));
        refreshLayout.a((com.scwang.smartrefresh.layout.d.a_2) refreshLayout1 -> onLoadMore(refreshLayout1));
    }

    /**
     * Pull-down reloads nothing here; it only reports the current page as shown before calling
     * back into the layout.
     */
    private void onRefresh(j refreshLayout) {
        if (pagerAdapter != null)
            pagerAdapter.notifyFragmentShown(viewPager.getCurrentItem());
        refreshLayout.j();
    }

    /**
     * Load-more reports the current page as hidden, then calls back into the layout with 0.
     */
    private void onLoadMore(j refreshLayout) {
        if (pagerAdapter != null)
            pagerAdapter.notifyFragmentHidden(viewPager.getCurrentItem());
        refreshLayout.e(0);
    }

    /**
     * Only looks the views up; the pager gets its adapter later in setupPager, from onInitData.
     */
    private void initViewPagerTabs() {
        tabLayout = (YwTabLayout) $(R.id.discover_moment_topic_tablayout);
        viewPager = (ViewPager) $(R.id.discover_moment_topic_view_pager);

    }

    private void initToolbar() {
        appBar = (AppBarLayout) $(R.id.discover_moment_topic_app_bar);
        toolbar = (Toolbar) $(R.id.discover_moment_topic_toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the toolbar is made 75dp plus the status bar padding it gets below, so
            // its content sits below the bar it draws under.
            CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            // Example: at density 3 with a 60 px status bar offset, the height becomes 225 + 60 =
            // 285 px.
            layoutParams.height = ViewHelper.dp2px(getContext(), 75.0F) + StatusBarUtils.statusBarOffset;
            toolbar.setLayoutParams(layoutParams);
        }
        StatusBarUtils.applyStatusBarPaddingSdk23(toolbar);
        toolbarIcon = (ImageButton) $(R.id.discover_moment_topic_toolbar_icon);
        toolbarTitle = (TextView) $(R.id.discover_moment_topic_toolbar_title);
        viewPager = (ViewPager) $(R.id.discover_moment_topic_view_pager);

        appBar.addOnOffsetChangedListener(new AppBarStateListener() {

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int state) {
                // State 0 gives a transparent toolbar, the normal exit icon and a hidden title.
                // State 1 gives a white toolbar, the pressed icon, a visible title and, from API
                // 23, dark status bar text. Any other state is transparent with the pressed icon
                // and a hidden title.
                if (state == 0) {
                    setStatusBarDarkFont(false);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    toolbarIcon.setImageResource(R.drawable.common_exit_icon_normal);
                    toolbarTitle.setVisibility(View.INVISIBLE);
                } else if (state == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getWindow() != null) {
                            setStatusBarDarkFontAndKeyboard(true, true);
                        }
                    }
                    toolbar.setBackgroundColor(Color.WHITE);
                    toolbarIcon.setImageResource(R.drawable.common_exit_icon_pressed);
                    toolbarTitle.setVisibility(View.VISIBLE);
                } else {
                    setStatusBarDarkFont(false);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    toolbarIcon.setImageResource(R.drawable.common_exit_icon_pressed);
                    toolbarTitle.setVisibility(View.INVISIBLE);
                }
            }
        });
        toolbarIcon.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Both counts show 0 until bindTopic replaces them with the topic's numbers.
        momentCountView.setText(getContext().getString(R.string.moment_topic_number, 0));
        joinCountView.setText(getContext().getString(R.string.moment_topic_join, 0));
        // The title is shown at once when it is known, even before the topic is fetched.
        if (!TextUtils.isEmpty(topicTitle)) {
            updateTitle();
        }
        // A network fetch happens only when no TopicInfo came with the intent.
        if (topicInfo == null) {
            requestTopicInfo(topicTitle);
        } else {
            bindTopic(topicInfo);
        }
        // Runs after the title is settled, because the pager adapter copies topicTitle as its
        // topic name.
        setupPager();
    }

    private void setupPager() {
        // The tabs come from the moment_topic string array; the second tab (index 1) is selected
        // both on the pager and on the tab layout.
        tabNames = loadTabNames();
        pagerAdapter = new MomentTopicPagerAdapter(tabNames);
        pagerAdapter.setTopicName(topicTitle);
        pagerAdapter.setTopicListener(new MomentTopicPagerAdapter.TopicListener() {
            // The fragments call this at the top of their list and on resume to show the join tip;
            // onTopicRefresh hides it at the bottom or when scrolling down.
            @Override
            public void onTopicClicked() {
                joinTipLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopicRefresh() {
                joinTipLayout.setVisibility(View.GONE);
            }
        });

        YWFragmentPagerAdapter vpAdapterFriend = new YWFragmentPagerAdapter(getSupportFragmentManager(), pagerAdapter);
        viewPager.setAdapter(vpAdapterFriend);
        viewPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(1).select();
    }

    private void bindTopic(TopicInfo topicInfo) {
        MomentImageLoader.loadMomentImage(topicInfo.getCover(), blurAvatar, avatarOptions);
        // An empty title in the stored topic keeps the title passed in the intent.
        if (this.topicInfo.getTitle().length() != 0) {
            topicTitle = this.topicInfo.getTitle();
        }
        updateTitle();
        if (!TextUtils.isEmpty(topicInfo.getLabel())) {
            labelTipView.setVisibility(View.VISIBLE);
            labelTipView.setText(topicInfo.getLabel());
        } else {
            labelTipView.setVisibility(View.GONE);
        }

        // The detail link is made visible only for a non-empty URL; this method never hides it
        // again.
        linkUrl = topicInfo.getThemeUrl();
        if (linkUrl != null && linkUrl.length() != 0) {
            this.detailView.setVisibility(View.VISIBLE);
        }

        momentCountView.setText(getContext().getString(R.string.moment_topic_number, topicInfo.getMomentNum()));
        joinCountView.setText(getContext().getString(R.string.moment_topic_join, topicInfo.getPartakeNum()));

        String description = String.valueOf(topicInfo.getDescription());
        // An empty description falls back to the default description string.
        if ("".equals(description) || description == null) {
            descriptionView.setText(getString(R.string.moment_room_topic_default_description));
        } else {
            descriptionView.setText(description);
        }
    }

    private void updateTitle() {
        // Titles longer than 10 characters are cut to 10 and get "..." appended. Example: a
        // 14-character title becomes its first 10 characters plus "...", 13 in all. The same text
        // goes to the header and the toolbar.
        StringBuffer title = new StringBuffer(topicTitle);
        if (title.length() > 10) {
            title.delete(10, title.length());
            title.append("...");
        }
        titleView.setText(title);
        toolbarTitle.setText(title);
    }

    private List<String> loadTabNames() {
        // Wrapped in an ArrayList so the adapter receives a resizable list rather than the
        // fixed-size view from Arrays.asList.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.moment_topic)));
    }

    @Override
    public void onClick(View v) {
        // The detail view opens linkUrl in the in-app browser, the join tip logs a trace and opens
        // the editor with this topic's title, and the toolbar icon closes the screen.
        switch (v.getId()) {
            case R.id.discover_moment_topic_activity_detail: {
                BrowserUI.startBrowser(getContext(), linkUrl, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), false);
            }
            break;
            case R.id.discover_moment_topic_join_tip: {
                LogTraceHelper.logTraceTemp(30);
                MomentUtils.openMomentEdit(this, topicTitle, 3);
            }
            break;
            case R.id.discover_moment_topic_toolbar_icon: {
                finish();
            }
        }
    }

    private static void requestTopicInfo(String title) {
        // The call returns nothing here; the header is filled only when handleMessage receives a
        // successful 40200018 result.
        MomentManager.fetchMomentPage(true, title, null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener so the pager adapter no longer holds callbacks that touch this
        // activity's views.
        if (pagerAdapter != null) {
            pagerAdapter.setTopicListener(null);
        }
    }
}
