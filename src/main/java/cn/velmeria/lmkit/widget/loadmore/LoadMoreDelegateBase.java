/*
 * Keeps load-more state for one list. Scroll events that reach the end call tryLoadMore, which
 * starts at most one load at a time through the handler, and loadMoreFinish ends that load and
 * records whether more pages exist. Subclasses only supply how a footer attaches to their kind of
 * list. The constructor installs its own scroll listener, so other listeners must go through
 * setOnScrollListener, which calls them first.
 */
package cn.velmeria.lmkit.widget.loadmore;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * 监听列表滚动, 滚到最后一项时通知 {@link LoadMoreHandler}, 并用页脚显示加载状态.
 */
public abstract class LoadMoreDelegateBase implements LoadMoreDelegate {

    private final AbsListView mListView;
    private View mFooterView;
    private LoadMoreDefaultFooterView mDefaultFooter;
    private LoadMoreHandler mLoadMoreHandler;
    private AbsListView.OnScrollListener mOnScrollListener;
    private boolean mEnable = true;
    /**
     * True from the handler call until loadMoreFinish. It blocks the many onScroll callbacks in
     * between from starting more loads.
     */
    private boolean mLoading;
    /**
     * Once false, no load starts until loadMoreFinish reports noMore = false.
     */
    private boolean mHasMore = true;
    /**
     * Prevents adding the same footer twice or removing a footer that is not attached.
     */
    private boolean mFooterAdded;

    public LoadMoreDelegateBase(AbsListView listView) {
        mListView = listView;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
                // Triggers when scrolling stops with the last item visible, for example count 20
                // and last visible position 19.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    tryLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Triggers during scrolling once the visible window reaches the end: first 10 plus
                // 5 visible >= 15 total. The totalItemCount > 0 check stops an empty list (0 + 0
                // >= 0) from triggering.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    tryLoadMore();
                }
            }
        });
    }

    protected abstract void addFooterView(View footerView);

    protected abstract void removeFooterView(View footerView);

    private void tryLoadMore() {
        if (!mEnable || mLoading || !mHasMore || mLoadMoreHandler == null) {
            return;
        }
        // Set before the callback, so a handler that calls loadMoreFinish synchronously still
        // leaves mLoading false afterwards.
        mLoading = true;
        if (mDefaultFooter != null) {
            mDefaultFooter.onLoading();
        }
        mLoadMoreHandler.onLoadMore(this);
    }

    @Override
    public void useDefaultFooter(Context context) {
        mDefaultFooter = new LoadMoreDefaultFooterView(context);
        // A footer click retries through the same guards, so it does nothing during a load or
        // after the last page.
        mDefaultFooter.setOnClickListener(v -> tryLoadMore());
        mFooterView = mDefaultFooter;
        // If load-more is disabled, the footer is added later by setLoadMoreEnabled(true).
        if (mEnable) {
            showFooter();
        }
    }

    @Override
    public View getFooterView() {
        return mFooterView;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void setLoadMoreEnabled(boolean enable) {
        // mLoading is not changed here, so a load already in progress must still be ended with
        // loadMoreFinish.
        mEnable = enable;
        if (enable) {
            showFooter();
        } else if (mFooterView != null && mFooterAdded) {
            removeFooterView(mFooterView);
            mFooterAdded = false;
        }
    }

    private void showFooter() {
        if (mFooterView != null && !mFooterAdded) {
            addFooterView(mFooterView);
            mFooterAdded = true;
        }
    }

    @Override
    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean noMore) {
        mLoading = false;
        mHasMore = !noMore;
        if (mDefaultFooter != null) {
            // The footer receives hasMore, the inverse of noMore.
            mDefaultFooter.onLoadFinish(emptyResult, !noMore);
        }
    }
}
