/*
 * A horizontally scrolling tab strip whose tab views come from subclasses through createTabView,
 * kept in step with an optional ViewPager. setData checks the titles and drawables against the
 * pager, or against each other. buildTabs then fills the inner LinearLayout with one view per tab,
 * and setCurrentItem marks the first one selected. Tab clicks and pager page changes both end in
 * setCurrentItem, which updates currentIndex, moves the pager, sets each tab's selected state and
 * scrolls the strip. Set the layout mode and item margins before setData, because buildTabs is the
 * only place that reads them.
 */
package moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.velmeria.pengpeng.R;

import java.util.List;

public abstract class PageIndicatorImp extends HorizontalScrollView implements View.OnClickListener, PageIndicator {
    protected Context context;

    /**
     * Only MODE_EQUAL_WIDTH changes the path in buildTabs; every other value gets the margin
     * layout. MODE_WRAP has no initializer, so it holds 0, the same value an unset layoutMode has.
     */
    static public int MODE_EQUAL_WIDTH = 1;
    static public int MODE_SCROLL = 2;
    static public int MODE_WRAP;


    protected int layoutMode;
    /**
     * Pixel margin used on a tab side when the matching styled item margin is 0 or less.
     */
    protected int defaultMargin = 7;

    protected int itemLeftMargin;
    protected int itemRightMargin;

    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titles;
    private List<Drawable> selectorDrawables;
    private ItemClickListener itemClickListener;
    private PagerSelectedListener pagerSelectedListener;
    /**
     * Index of the last selected tab; the click handlers compare the clicked position with it to
     * report a reselect.
     */
    private int currentIndex = 0;

    public PageIndicatorImp(Context context) {
        this(context, null);
    }

    public PageIndicatorImp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorImp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttributes(context, attrs);
    }

    /**
     * Lets a subclass fix the layout mode at construction; the other constructors leave layoutMode
     * at 0, which selects the margin layout.
     */
    public PageIndicatorImp(Context context, AttributeSet attrs, int defStyle, int layoutMode) {
        super(context, attrs, defStyle);
        this.layoutMode = layoutMode;
        this.context = context;
        initAttributes(context, attrs);
    }

    /**
     * Reads styled indices 1 and 2 as the left and right item margins in pixels, both defaulting
     * to 0. It then creates the one horizontal LinearLayout that holds every tab, since
     * HorizontalScrollView takes a single direct child.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PageIndicatorImp);
        itemLeftMargin = a.getDimensionPixelOffset(1, 0);
        itemRightMargin = a.getDimensionPixelOffset(2, 0);
        a.recycle();
        tabLayout = new LinearLayout(context);
        getTabLayout().setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabLayoutParams.gravity = Gravity.CENTER;
        addView(getTabLayout(), tabLayoutParams);
    }

    /**
     * 设置布局模式
     *
     * @param layoutMode MODE_EQUAL_WIDTH(1)：平分父控件宽度模式 ，MODE_SCROLL(2)：宽度完全包裹文字大小的模式
     */
    @Override
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * 传递数据
     *
     * @param viewPager         跟viewPager 联动
     * @param titles            顶部标签的文字列表
     * @param selectorDrawables drawable列表
     */
    public void setData(ViewPager viewPager, List<String> titles, List<Drawable> selectorDrawables) {
        this.viewPager = viewPager;
        int pagerSize = 0;
        int titleSize = 0;
        // With a pager, the adapter count is the tab count and each non-null list must have
        // exactly that many entries; the adapter must already be set on the pager.
        if (viewPager != null) {
            pagerSize = this.viewPager.getAdapter().getCount();
            if (titles != null && titles.size() != pagerSize) {
                throw new IllegalArgumentException("tile length must equal viewpager size");
            }
            if (selectorDrawables != null && selectorDrawables.size() != pagerSize) {
                throw new IllegalArgumentException("selector length must equal viewpager size");
            }

            this.viewPager.addOnPageChangeListener(this);
        } else {
            if (titles == null && selectorDrawables == null) {
                throw new IllegalArgumentException("must set one data");
            }
            if (titles != null && selectorDrawables != null && titles.size() != selectorDrawables.size()) {
                throw new IllegalArgumentException("title size != selector size");
            }

            if (titles != null) {
                titleSize = titles.size();
            }
            if (selectorDrawables != null) {
                // The drawable count goes into pagerSize and the title count into titleSize, so
                // buildTabs gets the larger; for example, 3 titles and no drawables build 3 tabs.
                pagerSize = selectorDrawables.size();
            }
        }
        this.titles = titles;
        this.selectorDrawables = selectorDrawables;
        buildTabs(viewPager == null ? Math.max(pagerSize, titleSize) : pagerSize);
        // Selects tab 0 and, when there is a pager, moves it to page 0.
        setCurrentItem(0);
    }

    /**
     * Rebuilds every tab from scratch. Each tab starts with width 0 and weight 1. Equal-width mode
     * replaces the width with itemWidth; any other mode keeps width 0 and adds the left and right
     * margins. Each tab carries its position twice: in a TabClickListener for clicks, and in a
     * TabTag that setCurrentItem uses to find it.
     */
    protected void buildTabs(int size) {
        getTabLayout().removeAllViews();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Equal-width tabs split the screen width, not this view's width. For example, 1080 px
        // across 4 tabs gives 270 px each. A size of 0 gives an item width of 0.
        int itemWidth = size > 0 ? width / size : 0;
        for (int i = 0; i < size; i++) {
            View view = createTabView(getTitle(i), getSelectorDrawable(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.gravity = Gravity.CENTER;
            if (layoutMode == MODE_EQUAL_WIDTH) {
                lp.width = itemWidth;
            } else {
                if (itemLeftMargin > 0) {
                    lp.leftMargin = itemLeftMargin;
                } else {
                    lp.leftMargin = defaultMargin;
                }
                if (itemRightMargin > 0) {
                    lp.rightMargin = itemRightMargin;
                } else {
                    lp.rightMargin = defaultMargin;
                }

            }
            if (layoutMode == MODE_EQUAL_WIDTH) {
                lp.weight = 1;
            }

            view.setLayoutParams(lp);
            view.setOnClickListener(new TabClickListener(i));
            view.setTag(new TabTag(i));
            getTabLayout().addView(view);
            // Dividers go only between tabs, so n tabs give n-1 calls; the base addDivider adds
            // nothing.
            if (i < size - 1) {
                addDivider(getTabLayout());
            }
        }
        this.requestLayout();
    }

    /**
     * A null list gives null titles, which createTabView has to accept.
     */
    protected String getTitle(int index) {
        return titles == null ? null : titles.get(index);
    }

    protected Drawable getSelectorDrawable(int index) {
        return selectorDrawables == null ? null : selectorDrawables
                .get(index);
    }

    /**
     * 子类继承后重写该方法便可定义自己tab的布局
     * 传递过来的title 和 selectorDrawable 都有可能为null
     */
    abstract protected View createTabView(String title, Drawable selectorDrawable);

    /**
     * Subclass hook, called after each tab except the last, with the tab container as its
     * argument.
     */
    protected void addDivider(ViewGroup viewGroup) {
    }

    public void setCurrentItem(int index) {
        // Negative indexes clamp to 0; indexes past the last tab are not clamped here.
        index = index < 0 ? 0 : index;
        currentIndex = index;
        // The pager is moved as well, and a pager page change comes back through onPageSelected
        // into this method.
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        for (int i = 0; i < getTabLayout().getChildCount(); i++) {
            View view = getTabLayout().getChildAt(i);
            // Only children tagged with a TabTag count as tabs, so views that addDivider inserts
            // are skipped unless they carry one.
            if (view.getTag() instanceof TabTag) {
                view.setSelected(((TabTag) view.getTag()).index == index);
            }
        }

        // The count comes from the titles, or else the drawables, or is 0.
        int count = titles != null ? titles.size() : (selectorDrawables != null ? selectorDrawables.size() : 0);
        // Scrolls toward the side the selection is on. With 5 tabs, count / 2 is 2, so indexes 2
        // to 4 scroll right and 0 and 1 scroll left. With a count of 0, every index scrolls right.
        if (index >= count / 2) {
            arrowScroll(FOCUS_RIGHT);
        } else {
            arrowScroll(FOCUS_LEFT);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Pager-driven selection: the tabs are updated first, then pagerSelectedListener is told.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pagerSelectedListener != null) {
            pagerSelectedListener.onPagerSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reports a reselect before the click when the index is already current, then selects it; the
     * index is read from the view's tag as a plain int.
     */
    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        if (currentIndex == index && itemClickListener != null) {
            itemClickListener.onItemReselected(v, getTitle(index), index);
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, getTitle(index), index);
        }
        setCurrentItem(index);
    }

    public LinearLayout getTabLayout() {
        return tabLayout;
    }

    public void setPagerSelectedListener(PagerSelectedListener pagerSelectedListener) {
        this.pagerSelectedListener = pagerSelectedListener;
    }

    public interface PagerSelectedListener {
        void onPagerSelected(int position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, String title, int index);

        void onItemReselected(View view, String title, int index);
    }

    /**
     * Tag on each tab view; setCurrentItem compares its index with the new selection.
     */
    public static class TabTag {
        int index;

        public TabTag(int index) {
            this.index = index;
        }
    }

    /**
     * Click handler attached to each built tab. Unlike onClick, it selects the tab before calling
     * onItemClick, so the listener already sees the new selection. A reselect is still detected
     * from currentIndex before it changes.
     */
    public class TabClickListener implements View.OnClickListener {
        private int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (currentIndex == position && itemClickListener != null) {
                itemClickListener.onItemReselected(v, getTitle(position), position);
            }
            setCurrentItem(position);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getTitle(position), position);

            }
        }
    }
}
