/*
 * An AbsListView.OnScrollListener whose callbacks are both empty, so a subclass overrides only the
 * scroll event it needs.
 */
package cn.velmeria.lmkit.ui;

import android.widget.AbsListView;

/**
 * AbsListView.OnScrollListener 的空实现.
 */
public class SimpleOnScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
