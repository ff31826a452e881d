/*
 * A paged grid menu. setMenuItems cuts the items into pages of maxLine rows by numColumns columns,
 * builds one WrapHeightGridView with a GlideMenuAdapter per page, and sets them on the pager. The
 * dot indicator is shown only when there is more than one page, and a page-change listener keeps
 * it on the current page. Clicks from every page's adapter go through dispatchItemClick to the
 * listener from setOnMenuItemClickListener. That listener is read at click time, so it can be set
 * before or after setMenuItems.
 */
package common.widget.glidemenu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.core.widget.YWViewPagerIndicatorLayout;
import chatroom.expression.adapter.ViewPagerAdapter;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.widget.WrapHeightGridView;
import common.widget.glidemenu.adapter.GlideMenuAdapter;
import common.widget.glidemenu.model.MenuItem2;
import common.widget.glidemenu.model.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class YWGlideMenuView<T extends MenuItem2> extends RelativeLayout {
    private YWViewPagerIndicatorLayout indicator;
    private YWGlideMenuViewPager pager;

    private OnMenuItemClickListener<T> itemClickListener;

    public YWGlideMenuView(Context context) {
        this(context, null);
    }

    public YWGlideMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YWGlideMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.view_yw_glide_menu, this);

        pager = root.findViewById(R.id.yw_glide_menu_view_pager);

        indicator = root.findViewById(R.id.yw_glide_menu_indicator);

        // Registered once when the view is created, so it stays in place across repeated
        // setMenuItems calls.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setMenuItems(List<MenuItem2> items, int maxLine, int numColumns, int focusIconRes, int unFocusIconRes) {
        pager.setLineNumber(maxLine);

        int pageCount = pageCount(items.size(), maxLine, numColumns);
        // Only exactly one page hides the indicator; an empty item list gives zero pages and takes
        // the else branch.
        if (pageCount == 1) {
            indicator.setVisibility(GONE);
        } else {
            indicator.setVisibility(VISIBLE);
            LinearLayout.LayoutParams pointParm = new LinearLayout.LayoutParams(ViewHelper.dp2px(getContext(), 5f), ViewHelper.dp2px(getContext(), 5f));
            // The dot size is converted from 5dp, but these margins are raw pixel values.
            pointParm.setMargins(6, 10, 6, 10);
            pointParm.gravity = Gravity.CENTER;
            indicator.setImageParams(pointParm);
            // The indicator starts with the first page, index 0, highlighted.
            indicator.setup(focusIconRes, unFocusIconRes, pageCount, 0);
        }

        List<View> pageViews = new ArrayList<>();

        for (int p = 0; p < pageCount; p++) {
            List<MenuItem2> pageItems = new ArrayList<>();
            // n is the number of items on page p: a full page, or whatever is left. With 10 items
            // and 2 lines of 4 columns, page 0 takes 8 and page 1 takes 10 − 8 = 2, which is
            // subList(8, 10).
            int n = items.size() - p * numColumns * maxLine > numColumns * maxLine ? numColumns * maxLine : items.size() - p * numColumns * maxLine;
            pageItems.addAll(items.subList(p * numColumns * maxLine, p * numColumns * maxLine + n));

            WrapHeightGridView gridView = new WrapHeightGridView(getContext());
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // When the whole list is shorter than one row, the column count shrinks to the item
            // count, so 3 items with 4 columns gives a 3-column grid.
            gridView.setNumColumns(items.size() < numColumns ? items.size() : numColumns);
            GlideMenuAdapter menuAdapter = new GlideMenuAdapter(getContext(), pageItems);

            // position is the index within this page's items, not within the full items list.
            menuAdapter.setClickListener((MenuItem2 item, View view, int position) -> dispatchItemClick(item, view, position));
            gridView.setAdapter(menuAdapter);

            pageViews.add(gridView);
        }
        // A new adapter is set on each call, so the new pages replace any earlier ones.
        pager.setAdapter(new ViewPagerAdapter<View>(pageViews));
    }


    private void dispatchItemClick(MenuItem2 item, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onMenuItemClick(item, view, position);
        }
    }

    /**
     * Dividing by a double lets ceil round up a partial page: 10 items at 8 per page gives 1.25,
     * which becomes 2.
     */
    private int pageCount(int menuCount, int maxLine, int numColumns) {
        double recyclerCount = maxLine * numColumns;
        return (int) Math.ceil(menuCount / recyclerCount);
    }


    public void setOnMenuItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
