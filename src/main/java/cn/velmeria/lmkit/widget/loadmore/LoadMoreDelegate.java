/*
 * Contract for adding load-more to a list. A handler is asked for the next page, and the caller
 * reports the result through loadMoreFinish, which either re-arms loading or stops it.
 */
package cn.velmeria.lmkit.widget.loadmore;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚到底部时加载更多.
 */
public interface LoadMoreDelegate {

    void useDefaultFooter(Context context);

    View getFooterView();

    void setLoadMoreHandler(LoadMoreHandler handler);

    void setOnScrollListener(AbsListView.OnScrollListener listener);

    void setLoadMoreEnabled(boolean enable);

    boolean isEnable();

    /**
     * 本次加载结束.
     *
     * @param emptyResult 本次没有得到数据
     * @param noMore      没有更多数据了
     */
    void loadMoreFinish(boolean emptyResult, boolean noMore);
}
