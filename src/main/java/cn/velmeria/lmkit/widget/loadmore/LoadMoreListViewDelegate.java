/*
 * Load-more delegate for ListView that attaches the footer through the list's own footer
 * mechanism.
 */
package cn.velmeria.lmkit.widget.loadmore;

import android.view.View;
import android.widget.ListView;

/**
 * ListView 的加载更多, 页脚加在 ListView 的 footer 中.
 */
public class LoadMoreListViewDelegate extends LoadMoreDelegateBase {

    private final ListView mListView;

    public LoadMoreListViewDelegate(ListView listView) {
        super(listView);
        mListView = listView;
    }

    @Override
    protected void addFooterView(View footerView) {
        // Passes no item data and isSelectable false, so the footer is not a selectable list item.
        mListView.addFooterView(footerView, null, false);
    }

    @Override
    protected void removeFooterView(View footerView) {
        mListView.removeFooterView(footerView);
    }
}
