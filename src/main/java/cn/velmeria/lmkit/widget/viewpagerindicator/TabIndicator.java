/*
 * Rebuilds its row of tabs from the adapter on every data change and wires each tab's click to
 * select its own index. Selection marks exactly one child as selected, scrolls it toward the
 * middle, and tells the listener whether the user or a rebuild caused it.
 */
package cn.velmeria.lmkit.widget.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 可横向滚动的一排 Tab, 由 {@link TabIndicatorAdapter} 提供各 Tab 的视图. 点击 Tab 选中它;
 * 刷新数据后重新选中原位置 (首次为第一个) 并以 isInit 为 true 回调.
 */
public class TabIndicator extends HorizontalScrollView {

    public interface TabIndicatorAdapter {
        View getView(int index);

        int getCount();
    }

    public interface OnTabSelectedListener {
        /**
         * @param isInit 是否为刷新数据时的选中, 而不是用户点击
         */
        void onTabSelected(View tab, int index, boolean isInit);
    }

    private final LinearLayout tabLayout;
    private TabIndicatorAdapter adapter;
    private OnTabSelectedListener listener;
    /**
     * -1 means nothing is selected; it is also the value before the first rebuild, which the clamp
     * then turns into 0.
     */
    private int selectedIndex = -1;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabIndicatorAdapter(TabIndicatorAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setOnTabReselectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedTabIndex() {
        return selectedIndex;
    }

    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        // A missing adapter is treated as zero tabs, so the row is left empty.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            View tab = adapter.getView(i);
            tab.setOnClickListener(v -> select(index, false));
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (count == 0) {
            selectedIndex = -1;
        } else {
            // Clamps the old index into the new range: -1 becomes 0, and index 5 with only 3 tabs
            // becomes 2.
            select(Math.max(0, Math.min(selectedIndex, count - 1)), true);
        }
    }

    private void select(int index, boolean isInit) {
        selectedIndex = index;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // Selected state goes to every child, so tab views can use state-based drawables to
            // style the chosen one.
            tabLayout.getChildAt(i).setSelected(i == index);
        }
        View tab = tabLayout.getChildAt(index);
        if (tab != null) {
            // Centres the tab: left 500 and width 100 in a 400px strip gives 500 - 150 = 350, and
            // the result never goes below 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
            if (listener != null) {
                listener.onTabSelected(tab, index, isInit);
            }
        }
    }
}
