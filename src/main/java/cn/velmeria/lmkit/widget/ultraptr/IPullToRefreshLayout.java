/*
 * Contract for a list layout with both pull-to-refresh and load-more. It exposes the scrolling
 * view, its PtrFrameLayout and the outer view, and takes refresh results.
 */
package cn.velmeria.lmkit.widget.ultraptr;

import android.view.View;

/**
 * 带下拉刷新和加载更多的列表布局.
 */
public interface IPullToRefreshLayout {

    View getRefreshableView();

    void setOnRefreshListener(OnRefreshListener listener);

    void setPullToRefreshEnabled(boolean enable);

    PtrFrameLayout getPtrFrame();

    void autoRefresh();

    void onRefreshComplete(boolean first, boolean second);

    void onRefreshCompleteError(boolean first, boolean second);

    View getLayout();
}
