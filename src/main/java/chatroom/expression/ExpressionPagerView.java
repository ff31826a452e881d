/*
 * Shows an expression grid in a focusable PopupWindow at the bottom centre of a parent's window.
 * The constructor inflates the layout, builds the popup, and splits the items into five-column
 * grids of 15 inside an ExpressionViewPager. setItemClickListener then reaches every page's
 * adapter. A click on the root layout dismisses the popup.
 */
package chatroom.expression;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import chatroom.expression.adapter.ExpressionAdapter;
import chatroom.expression.model.ExpressionItem;
import chatroom.expression.widget.ExpressionViewPager;

import cn.jiubanapp.android.R;

import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class ExpressionPagerView {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private RelativeLayout rootLayout;
    private ExpressionViewPager viewPager;
    private PopupWindow popupWindow;
    private List<GridView> pages;
    private List<ExpressionItem> items;
    private double pageSize = 15;
    private ExpressionAdapter adapter;


    /**
     * Pages are built in the constructor, so pages is non-null by the time setItemClickListener
     * runs.
     */
    public ExpressionPagerView(Context context, List<ExpressionItem> items) {
        this.context = context;
        initViews();
        setupPages(items);
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        // Inflated without a parent; the PopupWindow supplies the window this view is shown in.
        rootView = inflater.inflate(R.layout.entertainment_ui, null);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        viewPager = (ExpressionViewPager) rootView.findViewById(R.id.entertainment_viewpager);
        // Full width, height from content; the true argument makes the popup focusable.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A click handled by the root layout itself closes the popup.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void setupPages(List<ExpressionItem> items) {
        pages = new ArrayList<>();
        this.items = new ArrayList<>();
        this.items.clear();
        this.items.addAll(items);
        double itemCount = this.items.size();
        // E.g. 16 items give 2 pages, the second holding a single item.
        int pageCount = (int) Math.ceil(itemCount / pageSize);//获取页


        viewPager.setPageCount(pageCount);
        for (int i = 0; i < pageCount; i++) {
            WrapHeightGridView wrapHeightGridView = new WrapHeightGridView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(24,0,24,0);//设置外部边距
            wrapHeightGridView.setLayoutParams(layoutParams);
            wrapHeightGridView.setSelector(R.color.full_transparent);//取消点击的填充色
            wrapHeightGridView.setHorizontalSpacing(5);//设置列间距
            // Vertical spacing here is 5 raw pixels, with no dp conversion.
            wrapHeightGridView.setVerticalSpacing(5);//设置行间距
            wrapHeightGridView.setNumColumns(5);//设置初始列数


            // 数据
            List<ExpressionItem> list = new ArrayList<>();
            // Exclusive end of page i, clamped so the last partial page stops at the item count.
            int count = (int) (i * pageSize + pageSize);//每一页最后一个条目位置标签
            if (count > this.items.size()) {
                count = count - (count - this.items.size());
            }
            // Starts at i times 15, e.g. page 1 covers items 15 to 29.
            for (int j = i * (int) pageSize; j < count; j++) {
                list.add(this.items.get(j));
            }

            //在pager中填充表情
            adapter = new ExpressionAdapter(context);
            adapter.setItems(list);
            wrapHeightGridView.setAdapter(adapter);
            pages.add(wrapHeightGridView);
        }

        //绑定适配器
        viewPager.setViewPagerAdapter(pages);
    }

    public void show(View parent) {
        popupWindow.setTouchable(true);
        // A transparent background is set before showing, and the popup is placed with no offset.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        // The same listener goes to every page's adapter. Pages are built only once, in the
        // constructor, so none is missed.
        for (GridView page : pages) {
            ((ExpressionAdapter)page.getAdapter()).setItemClickListener(clickListener);
        }
    }

    /**
     * Callback for a tapped expression, given its position.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
