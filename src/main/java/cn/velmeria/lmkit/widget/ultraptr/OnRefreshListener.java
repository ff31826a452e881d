package cn.velmeria.lmkit.widget.ultraptr;

import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;

/**
 * 下拉刷新与加载更多回调.
 */
public interface OnRefreshListener {

    /**
     * Receives both triggers: a pull-to-refresh from the frame and a load-more request from the
     * delegate.
     */
    void onPullToRefresh(PtrFrameLayout frame);

    void onLoadMore(LoadMoreDelegate loadMoreDelegate);
}
