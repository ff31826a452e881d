/*
 * Shows a paging banner of ads taken from ScheduleCache, with a page indicator, a close button and
 * a timer that moves to the next page five seconds after the last page change. loadAds fills the
 * adapter and jumps to a start page. When the pager comes to rest, positions 0 and count-1 are
 * treated as edge pages and swapped, without animation, for count-2 and 1. The timer is created on
 * attach and dropped on detach. Each page selection or idle state restarts it, and dragging stops
 * it. The close button hides the layout and disables the cache.
 */
package chatroom.roomlist.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import chatroom.roomlist.adapter.BannerAdAdapter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.RatioRelativeLayout;

import common.model.Banner2;
import common.widget.BannerIndicatorView;
import common.widget.VelocityViewPager;

import home.support.ScheduleCache;

import java.util.List;

public class BannerAdLayout extends RatioRelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private View rootView;
    private VelocityViewPager adPager;
    private BannerIndicatorView indicator;
    private BannerAdAdapter adapter;

    /**
     * One-shot timer: auto-scroll only keeps going because onPageSelected and the idle state
     * restart it after each page change.
     */
    private CountDownTimer autoScrollTimer;
    /**
     * Last pager position recorded at rest; loadAds(true) resumes one page past it.
     */
    private int currentPosition = 0;
    private boolean canAutoScroll = true;

    public BannerAdLayout(Context context) {
        super(context);
        initViews();
    }

    public BannerAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setBackground(new ColorDrawable(Color.WHITE));
        rootView = inflate(getContext(), R.layout.ui_banner_ad, this);
        rootView.findViewById(R.id.ad_close).setOnClickListener(this);
        adPager = rootView.findViewById(R.id.ad_image);
        adPager.addOnPageChangeListener(this);
        adPager.setDuration(2000);
        adapter = new BannerAdAdapter(getContext());
        adPager.setAdapter(adapter);
        indicator = rootView.findViewById(R.id.ad_indicator);
        // Stays hidden until loadAds finds at least one item.
        setVisibility(GONE);
    }

    public void loadAds(boolean show) {
        List<Banner2> items = ScheduleCache.getItems();
        // A single item turns off swiping, timed paging and the indicator.
        canAutoScroll = items.size() > 1;
        if (items.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            adapter.setItems(items);
            adPager.setCanScroll(canAutoScroll);
            adapter.notifyDataSetChanged();
            int initPosition = 1;
            if (show) {
                // Example: a recorded position of 2 starts at 3; if that is the last index, the
                // idle call below wraps it back to 1.
                initPosition = currentPosition + 1;
            }
            adPager.setCurrentItem(initPosition, false);
            // Called directly so the edge wrap, the currentPosition update and the timer restart
            // also apply to the page set without a scroll.
            onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            if (canAutoScroll) {
                indicator.setViewPager(adPager, initPosition, true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLogger.d("BannerAdLayout", "onAttachedToWindow");
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        // Fires onFinish once after 5000 ms; the 1000 ms ticks are ignored.
        autoScrollTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // not care about it
            }

            @Override
            public void onFinish() {
                if (canAutoScroll) {
                    int nextIndex = adPager.getCurrentItem();
                    // Example with count 5: item 3 goes to 4, and the idle wrap then moves 4 to 1;
                    // if already at 4 it goes straight to 1.
                    if (nextIndex >= (adapter.getCount() - 1)) {
                        nextIndex = 1;
                    } else {
                        nextIndex++;
                    }
                    adPager.setCurrentItem(nextIndex, true);
                }
            }
        };
        autoScrollTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.d("BannerAdLayout", "onDetachedFromWindow");
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            // Nulled so page callbacks after detach do not restart a timer.
            autoScrollTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_close) {
            setVisibility(GONE);
            ScheduleCache.disable();
            // Sends a fixed message code through MessageProxy so other parts of the app can react
            // to the close.
            MessageProxy.sendEmptyMessage(40000041);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (autoScrollTimer != null) {
            // Restarts the five-second countdown from the newly selected page.
            autoScrollTimer.cancel();
            autoScrollTimer.start();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Example with count 5: resting on 4 jumps to 1, and resting on 0 jumps to 3. Both
            // jumps use no animation, so the change is not seen.
            if (adPager.getCurrentItem() >= adapter.getCount() - 1) {
                adPager.setCurrentItem(1, false);
            }
            if (adPager.getCurrentItem() == 0) {
                adPager.setCurrentItem(adapter.getCount() - 2, false);
            }
            currentPosition = adPager.getCurrentItem();
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer.start();
            }
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            if (autoScrollTimer != null) {
                // Paused while the user drags; the idle branch starts it again.
                autoScrollTimer.cancel();
            }
        }
    }
}
