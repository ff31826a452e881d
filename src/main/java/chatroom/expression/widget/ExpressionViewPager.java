/*
 * Wraps a ViewPager of GridView pages together with a row of dot indicators. setPageCount builds
 * one dot per page and highlights the first. setViewPagerAdapter supplies the pages. Each page
 * change moves the highlight and is forwarded to an optional PageListener.
 */
package chatroom.expression.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.expression.adapter.ViewPagerAdapter;

import cn.jiubanapp.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager外包装
 *
 *  
 */
public class ExpressionViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * One ImageView per page, in page order; onPageSelected indexes this list by page position.
     */
    private List<ImageView> pointViews;


    /**
     * Optional; every callback checks it for null, so none is required.
     */
    private PageListener pageListener;

    public ExpressionViewPager(Context context) {
        this(context, null);
    }

    public ExpressionViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressionViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.entertaimment_viewpager, this, true);
        indicatorLayout = (LinearLayout) findViewById(R.id.viewpager_indicator_layout);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Registering here means this view receives page events for any adapter set later.
        viewPager.addOnPageChangeListener(this);
        pointViews = new ArrayList<>();
    }

    /**
     * Sets page count.
     *
     * @param pageCount the page count
     */
    public void setPageCount(int pageCount) {
        // With one page the indicator is INVISIBLE, so the row still keeps its space in the
        // layout; zero pages leave it visible but empty.
        if (pageCount == 1) {
            indicatorLayout.setVisibility(INVISIBLE);
        } else {
            indicatorLayout.setVisibility(VISIBLE);
        }

        // Dots are appended to pointViews and to the layout; dot 0 starts selected, for example
        // pageCount 3 gives one selected dot and two plain ones.
        for (int i = 0; i < pageCount; i++) {
            ImageView point = new ImageView(getContext());
            if (i == 0) {
                point.setImageResource(R.drawable.expression_point_pre);
            } else {
                point.setImageResource(R.drawable.expression_point);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // Margins are raw pixels, 10 on each side, not dp.
            layoutParams.setMargins(10, 0, 10, 0);
            pointViews.add(point);
            indicatorLayout.addView(point, layoutParams);
        }

    }

    /**
     * Sets view pager adapter.
     *
     * @param gridViews the grid views
     */
    public void setViewPagerAdapter(List<GridView> gridViews) {
        // A new adapter is built on each call from the given list of grid pages.
        viewPager.setAdapter(new ViewPagerAdapter<>(gridViews));
    }

    /**
     * Sets on view pager page changed.
     *
     * @param pageListener the page listener
     */
    public void setOnViewPagerPageChanged(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.pageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        //设置当前View
        if (!pointViews.isEmpty()) {
            // Positions with no matching dot skip the highlight but are still forwarded to the
            // listener.
            if (position >= 0 && position < pointViews.size()) {
                // Every dot is reset to the plain image first, so exactly one dot ends up
                // highlighted.
                for (int i = 0; i < pointViews.size(); i++) {
                    pointViews.get(i).setImageResource(R.drawable.expression_point);
                }
                pointViews.get(position).setImageResource(R.drawable.expression_point_pre);
            }
        }
        if (pageListener != null) {
            pageListener.pageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.scrollStateChanged(state);
        }
    }

    /**
     * 分页监听接口
     *
     *  
     */
    public interface PageListener {
        /**
         * Page selected.
         *
         * @param position the position
         */
        void pageSelected(int position);

        /**
         * Page scrolled.
         *
         * @param position             the position
         * @param positionOffset       the position offset
         * @param positionOffsetPixels the position offset pixels
         */
        void pageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * Scroll state changed.
         *
         * @param state the state
         */
        void scrollStateChanged(int state);

    }
}
