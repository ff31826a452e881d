/*
 * Paged share panel. setShareItems splits a list of chat-room share items into pages of four, each
 * a four-column grid RecyclerView, and installs them in a ViewPager. An indicator row tracks the
 * selected page through a page change listener and is hidden when there is exactly one page. Taps
 * from any page's adapter are forwarded to the single ShareItemClickListener set on this view.
 */
package share;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.core.model.ShareItem;
import chatroom.core.widget.ShareItemAdapter;
import chatroom.core.widget.YWViewPagerIndicatorLayout;
import chatroom.expression.adapter.ViewPagerAdapter;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持分页分享View
 */

public class ViewPagerShareView extends RelativeLayout {

    private ViewPager viewPager;
    private YWViewPagerIndicatorLayout indicatorLayout;

    private ShareItemClickListener itemClickListener;

    public ViewPagerShareView(Context context) {
        this(context, null);
    }

    public ViewPagerShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The inflated layout must contain the viewpager and indicator_view ids looked up next.
        LayoutInflater.from(getContext()).inflate(R.layout.view_share_to_three_viewpager, this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicatorLayout = (YWViewPagerIndicatorLayout) findViewById(R.id.indicator_view);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the indicator in step with swipes; the other callbacks are not needed.
                indicatorLayout.setCurrentIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void setShareItems(List<ShareItem> shareItems) {
        int pageSize;
        // Ceiling division by four: 8 items give 2 pages and 9 give 3. An empty list gives 0
        // pages, which takes the visible-indicator branch below with no pages to show.
        if (shareItems.size() % 4 == 0) {
            pageSize = shareItems.size() / 4;
        } else {
            pageSize = shareItems.size() / 4 + 1;
        }
        if (pageSize == 1) {
            indicatorLayout.setVisibility(GONE);
        } else {
            indicatorLayout.setVisibility(VISIBLE);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 5));
            // These margins are raw pixels, while the dot size above is 5 dp.
            params.setMargins(6, 10, 6, 10);
            params.gravity = Gravity.CENTER;
            indicatorLayout.setImageParams(params);
            indicatorLayout.setup(R.drawable.icon_room_record_share_indicator_selected, R.drawable.icon_room_record_share_indicator_unselected, pageSize, 0);
        }

        List<View> pageViews = new ArrayList<>();

        for (int i = 0; i < pageSize; i++) {
            List<ShareItem> pageItems = new ArrayList<>();
            int atI = i * 4;
            // Items left from this page's start, capped at four. With 10 items, page 2 starts at 8
            // and takes subList(8, 10).
            int delta = shareItems.size() - atI;
            if (delta > 4) {
                delta = 4;
            }
            // Copied into a new list so each page's adapter holds only its own slice.
            pageItems.addAll(shareItems.subList(atI, atI + delta));

            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            ShareItemAdapter shareItemAdapter = new ShareItemAdapter(R.layout.item_share_recycle, pageItems);
            shareItemAdapter.setOnShareItemClickListener(shareItem -> {
                dispatchItemClick(shareItem);
            });
            recyclerView.setAdapter(shareItemAdapter);
            pageViews.add(recyclerView);
        }

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
        // A fresh pager adapter replaces the old one on each call, so pages are rebuilt rather
        // than updated.
        viewPager.setAdapter(pagerAdapter);
    }

    private void dispatchItemClick(ShareItem shareItem) {
        // Taps are dropped while no listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClickListener(shareItem);
        }
    }

    public void setShareItemClickListener(ShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }



    public interface ShareItemClickListener {
        void onItemClickListener(ShareItem shareItem);
    }
}
