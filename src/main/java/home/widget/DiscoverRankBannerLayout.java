/*
 * A white, padded banner that hosts a pager of rank fragments, scrolls it automatically and wraps
 * it into a loop. The adapter is built from five placeholder entries and the pager starts at index
 * 1. When scrolling settles on the last index, the page jumps without animation to index 1. When
 * it settles on index 0, it jumps to count - 2. A one-shot 3-second timer advances one page. Page
 * selection and settling restart that timer, which makes it repeat, and a drag pauses it.
 */
package home.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.adapters.YWFragmentPagerAdapter;
import common.widget.VelocityViewPager;

import java.util.Arrays;

/**
 * 发现界面横幅布局
 */
public class DiscoverRankBannerLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private YWFragmentPagerAdapter pagerAdapter;
    private CountDownTimer autoScrollTimer;

    private View bannerView;
    private VelocityViewPager viewPager;

    public DiscoverRankBannerLayout(Context context, Fragment hostFragment) {
        super(context);
        setupBanner(hostFragment);
    }

    private void setupBanner(Fragment hostFragment) {
        setBackground(new ColorDrawable(Color.WHITE));
        int sp4 = ViewHelper.dp2px(getContext(), 4);
        // The padding is 4 dp on the left, right and bottom and 6 dp on top.
        setPadding(sp4, ViewHelper.dp2px(getContext(), 6), sp4, sp4);
        bannerView = inflate(getContext(), R.layout.ui_banner_discover_rank, this);
        viewPager = (VelocityViewPager) bannerView.findViewById(R.id.discover_viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setDuration(1000);
        // The adapter uses the host fragment's child FragmentManager, so the pages follow that
        // fragment's lifecycle.
        pagerAdapter = new YWFragmentPagerAdapter(hostFragment.getChildFragmentManager(), new RankBannerAdapter(Arrays.asList("", "", "", "", "")));
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit of 4 keeps every page of a five-page adapter alive, so wrap-around
        // jumps do not rebuild pages.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(1, false);
    }

    /**
     * 滚动
     */
    public void startAutoScroll() {
        if (autoScrollTimer != null)
            autoScrollTimer.cancel();
        // The tick callback is empty, so only onFinish matters: one page advance, 3000 ms after
        // start.
        autoScrollTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                int currentItem = viewPager.getCurrentItem();
                // If the current index is at or past the last one, the pager goes to index 1.
                // Otherwise it animates to the next page.
                viewPager.setCurrentItem(currentItem >= pagerAdapter.getCount() - 1 ? 1 : currentItem + 1, true);
            }
        };
        autoScrollTimer.start();
    }

    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Restarting here is what turns the one-shot timer into a repeating one. It does nothing
        // until startAutoScroll has created a timer.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer.start();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Example with a count of 5: settling on 4 jumps to 1, and settling on 0 jumps to 3.
            // Both jumps are unanimated, so the swap is not visible.
            if (viewPager.getCurrentItem() >= pagerAdapter.getCount() - 1) {
                viewPager.setCurrentItem(1, false);
            }
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(pagerAdapter.getCount() - 2, false);
            }

            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer.start();
            }
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // A user drag cancels the pending advance. The timer starts again once scrolling
            // returns to idle.
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
            }
        }
    }
}
