/*
 * Lays out tabs as equal-width children of a horizontal LinearLayout, keeps one selected index,
 * colors tab text by selection and draws an indicator bar under the selected tab. Every selection
 * change goes through selectTab, which notifies listeners and, for taps, moves a linked ViewPager.
 * The pager's page and adapter callbacks feed back into selectTab and populateFromAdapter.
 */
package cn.velmeria.lmkit.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平平分的 Tab 栏: 与 ViewPager 联动, 选中的 Tab 下方画指示条, 每个 Tab 可显示一个提示红点.
 */
public class YwTabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * Tab 在栏中的视图.
     */
    public class TabView extends FrameLayout {
        TabView(Context context) {
            super(context);
        }
    }

    /**
     * 一个 Tab.
     */
    public class Tab {
        private final TabView view;
        private final TextView textView;
        private final View hintPoint;

        Tab(CharSequence text) {
            view = new TabView(getContext());
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setText(text);
            view.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            hintPoint = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            hintPoint.setBackground(dot);
            int size = dp(6);
            // With center gravity, FrameLayout adds leftMargin to and subtracts bottomMargin from
            // the centered position, so the 6dp dot sits 28dp right of and 10dp above the cell's
            // center.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
            lp.leftMargin = dp(28);
            lp.bottomMargin = dp(10);
            hintPoint.setVisibility(GONE);
            view.addView(hintPoint, lp);
            // A click goes through select, so it counts as a user selection and moves a linked
            // ViewPager.
            view.setOnClickListener(v -> select());
        }

        public TabView getTabView() {
            return view;
        }

        public int getPosition() {
            // indexOf returns -1 once the tab is no longer in the list, and selectTab then ignores
            // it.
            return tabs.indexOf(this);
        }

        public CharSequence getText() {
            return textView.getText();
        }

        public Tab setText(CharSequence text) {
            textView.setText(text);
            return this;
        }

        public void select() {
            selectTab(getPosition(), true);
        }

        public boolean isSelected() {
            return getPosition() == selectedPosition;
        }

        /**
         * 显示或隐藏提示红点.
         */
        public void showHintPoint(boolean show) {
            hintPoint.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means nothing is selected; addTab selects index 0 whenever the value is -1.
     */
    private int selectedPosition = -1;
    private int normalColor = 0xFF999999;
    private int selectedColor = 0xFF333333;
    private ViewPager viewPager;

    public YwTabLayout(Context context) {
        this(context, null);
    }

    public YwTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default; this enables drawing so the indicator appears.
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFFFF5A7E);
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: at density 2.75, dp(6) = (int)(16.5 + 0.5) = 17.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // A listener added twice is still notified only once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTabTextColors(int normal, int selected) {
        normalColor = normal;
        selectedColor = selected;
        updateTextColors();
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selectedPosition;
    }

    public Tab addTab(CharSequence text) {
        Tab tab = new Tab(text);
        tabs.add(tab);
        // Width 0 with weight 1 splits the bar equally, so four tabs in a 1080px bar get 270px
        // each.
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selectedPosition < 0) {
            // The first tab is selected with fromUser false, so a linked pager does not move, but
            // listeners still get onTabSelected.
            selectTab(0, false);
        }
        updateTextColors();
        return tab;
    }

    public void removeAllTabs() {
        for (Tab tab : tabs) {
            removeView(tab.view);
        }
        tabs.clear();
        // Listeners are not told about this deselection, and the next addTab selects index 0
        // again.
        selectedPosition = -1;
    }

    /**
     * 按 ViewPager 的页标题建立 Tab, 并使选中项与当前页同步; 之后设置的 Adapter 也会重建 Tab.
     */
    public void setupWithViewPager(final ViewPager pager) {
        // Only the latest pager has any effect: listeners from earlier calls stay registered on
        // their pagers but are silenced by the viewPager == pager checks.
        viewPager = pager;
        populateFromAdapter(pager.getAdapter());
        // populateFromAdapter has already selected tab 0 through addTab. With the pager on page 2
        // this call unselects 0 and selects 2; with the pager on page 0, listeners get
        // onTabReselected.
        selectTab(pager.getCurrentItem(), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager == pager) {
                    selectTab(position, false);
                }
            }
        });
        pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager vp, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                if (viewPager == pager) {
                    // Any adapter change rebuilds every tab from the page titles; a null adapter
                    // leaves the bar empty.
                    populateFromAdapter(newAdapter);
                    selectTab(pager.getCurrentItem(), false);
                }
            }
        });
    }

    private void populateFromAdapter(PagerAdapter adapter) {
        removeAllTabs();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(adapter.getPageTitle(i));
            }
        }
    }

    private void selectTab(int position, boolean fromUser) {
        // Positions outside the tab list, including -1 from a removed tab, are ignored.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int old = selectedPosition;
        if (old == position) {
            // Loops over a copy of the list, so a listener can register another listener inside
            // the callback without breaking the loop.
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabReselected(tabs.get(position));
            }
            return;
        }
        // Only a user tap moves the pager, and only when the pager shows a different page.
        if (fromUser && viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
            // If the pager's page-change callback already ran selectTab for this position during
            // setCurrentItem, listeners were notified there and are not notified twice.
            if (selectedPosition == position) {
                return;
            }
        }
        selectedPosition = position;
        updateTextColors();
        invalidate();
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            // old is -1 on the first selection, so only onTabSelected is sent then.
            if (old >= 0 && old < tabs.size()) {
                listener.onTabUnselected(tabs.get(old));
            }
            listener.onTabSelected(tabs.get(position));
        }
    }

    private void updateTextColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).textView.setTextColor(i == selectedPosition ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Tab tab = getTabAt(selectedPosition);
        if (tab == null) {
            return;
        }
        int width = dp(20);
        int height = dp(3);
        int center = (tab.view.getLeft() + tab.view.getRight()) / 2;
        // Draws a 20dp by 3dp bar on the bottom edge, centered under the selected cell. For a cell
        // from 0 to 360 with a 60px bar, the bar covers 150 to 210.
        canvas.drawRect(center - width / 2f, getHeight() - height, center + width / 2f, getHeight(), indicatorPaint);
    }
}
