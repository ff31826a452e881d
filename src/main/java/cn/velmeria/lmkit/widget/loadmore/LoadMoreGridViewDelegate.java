/*
 * Load-more delegate for a grid that supports footers. Adding and removing the footer is forwarded
 * to the grid's own footer methods; the base class handles everything else.
 */
package cn.velmeria.lmkit.widget.loadmore;

import android.view.View;

import cn.velmeria.lmkit.widget.GridViewWithHeaderAndFooter;

/**
 * GridView 的加载更多, 页脚占整行.
 */
public class LoadMoreGridViewDelegate extends LoadMoreDelegateBase {

    private final GridViewWithHeaderAndFooter mGridView;

    public LoadMoreGridViewDelegate(GridViewWithHeaderAndFooter gridView) {
        super(gridView);
        mGridView = gridView;
    }

    @Override
    protected void addFooterView(View footerView) {
        mGridView.addFooterView(footerView);
    }

    @Override
    protected void removeFooterView(View footerView) {
        mGridView.removeFooterView(footerView);
    }
}
