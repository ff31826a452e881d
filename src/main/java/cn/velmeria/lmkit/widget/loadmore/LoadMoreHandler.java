package cn.velmeria.lmkit.widget.loadmore;

/**
 * 需要加载下一页时回调.
 */
public interface LoadMoreHandler {

    /**
     * Called when the next page should load; the delegate passed in is the one that must receive
     * loadMoreFinish.
     */
    void onLoadMore(LoadMoreDelegate loadMoreDelegate);
}
