/*
 * Shows a two-page pager whose page titles come from the focus and followers string resources,
 * with a tab strip added to the header container, and keeps a hint dot on the second tab in step
 * with the follow flag in RedDotSettings. The constructor builds the pager first, then the tabs
 * that bind to it, then sets the dot. Selecting page 1 clears the flag and redraws the dot,
 * whether the user swipes (through the page listener) or selectPage is called. Message 40000024
 * also redraws the dot.
 */
package friend;

import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.prefs.RedDotSettings;
import common.ui.BaseFragmentPageAdapter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import friend.manager.FriendManager;

import java.util.ArrayList;
import java.util.List;

class FavoritePresenter extends Presenter<FavoriteUI> {
    private YwTabLayout tabLayout;
    private ViewPager viewPager;

    private ViewPager.OnPageChangeListener pageChangeListener;

    public FavoritePresenter(FavoriteUI view) {
        super(view);

        // Order matters: setupTabLayout binds to the viewPager made by setupViewPager, and
        // updateTabHint reads tabLayout, which is null until setupTabLayout has run.
        setupViewPager();
        setupTabLayout();
        updateTabHint();
    }

    private void setupViewPager() {
        List<String> titleList = new ArrayList<>();
        titleList.add(AppUtils.getContext().getString(R.string.my_focus_title));
        titleList.add(AppUtils.getContext().getString(R.string.my_followers_title));

        viewPager = (ViewPager) findView(R.id.home_viewpager);
        BaseFragmentPageAdapter pageAdapter = new BaseFragmentPageAdapter(getFragmentManager(), new FriendPagerAdapter(titleList));
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0, false);//默认第一页

        // The listener is only created here; it is attached to the pager in onInit and onResume.
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageSelected2(position);
            }
        };
    }

    private void setupTabLayout() {
        LinearLayout tabContainer = (LinearLayout) findView(R.id.common_header_tab_container);
        // The tab layout is inflated with no parent and then added to the header container.
        tabLayout = (YwTabLayout) LayoutInflater.from(AppUtils.getContext()).inflate(R.layout.layout_tab, null);
        tabLayout.setupWithViewPager(viewPager);
        tabContainer.addView(tabLayout);
    }

    /**
     * Only position 1 clears the follow flag. For example, selecting page 0 leaves the flag and
     * the dot as they are.
     */
    private void onPageSelected2(int position) {
        if (position == 1) {
            RedDotSettings.setFollow(false);
            updateTabHint();
        }
    }

    public void refresh() {
        FriendManager.resetAll();
    }

    public void selectPage(int position) {
        // onPageSelected2 is called directly as well, so the flag is cleared even when no
        // page-change callback fires.
        viewPager.setCurrentItem(position, false);
        onPageSelected2(position);
    }

    private void updateTabHint() {
        // With fewer than two tabs, getTabAt(1) returns null and the dot is left alone.
        YwTabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null) tab.showHintPoint(RedDotSettings.isFollow());
    }

    private void onHintMessage(Message msg) {
        updateTabHint();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        // Message id 40000024 only redraws the dot; onHintMessage ignores the message contents.
        return builder.add(40000024, this::onHintMessage).getMessages();
    }

    @Override
    protected void onResume() {
        // The listener is added in onInit and attached again, once only, in onResume. Page changes raise
        // onPageSelected2 only while it is attached.
        if (pageChangeListener != null && viewPager != null) {
            // Removing the listener first keeps it from being registered twice. Two registrations
            // would run onPageSelected2 twice for each change.
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    protected void onInit() {
        if (pageChangeListener != null && viewPager != null) viewPager.addOnPageChangeListener(pageChangeListener);
    }
}
