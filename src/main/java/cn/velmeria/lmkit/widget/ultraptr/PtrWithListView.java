/*
 * Wraps a list in a pull-to-refresh frame, with a load-more footer and loading, empty and error
 * overlays that are shown one at a time. Pulls, the error view's reload button and footer
 * load-more requests are all forwarded to a single OnRefreshListener. The caller reports each
 * result through onRefreshComplete or onRefreshCompleteError, which close the refresh, reset the
 * overlays and re-arm or disable load-more. The page size is compared with the adapter's item
 * count to decide whether the footer stays enabled.
 */
package cn.velmeria.lmkit.widget.ultraptr;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.ObservableListView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegateBase;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreHandler;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreListViewDelegate;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrClassicHeader;

public class PtrWithListView extends RelativeLayout implements IPullToRefreshLayout {
    /**
     * Item count a page is expected to hold; onRefreshComplete compares the adapter count against
     * it.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private PtrFrameLayout mPtrFrame;
    /**
     * Receives pull, reload and load-more events; while null, pulls complete at once and reload
     * and load-more do nothing.
     */
    private OnRefreshListener mPtrListener;
    private PtrUIHandler mPtrUIHandler;
    private View mPtrHeaderView;
    private ObservableListView mListView;
    private LoadMoreDelegateBase mLoadMore;

    /**
     * Cached by startErrorAnim on its first run, so stopErrorAnim can stop it later.
     */
    private AnimationDrawable mAnimationDrawable;
    private View mLoadingView;
    private View mEmptyView;
    private ImageView mEmptyIcon;
    private TextView mEmptyText;
    private View mErrorView;
    private ImageView mErrorIcon;
    private TextView mErrorText;
    /**
     * The enable flags all start true in init; each show method does nothing while its flag is
     * false.
     */
    private boolean mEnableLoadingView;
    private boolean mEnableEmptyView;
    private boolean mEnableErrorView;
    private boolean mEnableRefresh;
    /**
     * Set to DEFAULT_PAGE_SIZE in init and changed only through setPageSize.
     */
    private int mPageSize;

    interface Callback {
        void onMeasured(int width, int height);
    }

    public PtrWithListView(Context context) {
        super(context);
        init();
    }

    public PtrWithListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrWithListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize widget.
     */
    private void init() {
        // Inflates with this layout as the root, so the inflated children are attached to it
        // directly and looked up through the returned view.
        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(R.layout.ptr_with_listview, this);
        mLoadingView = view.findViewById(R.id.ptr_with_list_view_loading_view);
        // All three overlays start hidden, so the list shows until a show method is called.
        mLoadingView.setVisibility(GONE);
        mEmptyView = view.findViewById(R.id.ptr_with_list_view_empty_view);
        mEmptyView.setVisibility(GONE);
        mEmptyText = (TextView) view.findViewById(R.id.ptr_with_list_view_empty_text);
        mEmptyIcon = (ImageView) view.findViewById(R.id.ptr_with_list_view_empty_icon);
        mErrorView = view.findViewById(R.id.ptr_with_list_view_network_error_view);
        mErrorView.setVisibility(GONE);
        mErrorText = (TextView) view.findViewById(R.id.ptr_with_list_view_network_error_text);
        mErrorIcon = (ImageView) view.findViewById(R.id.ptr_with_list_view_network_error_icon);
        mPtrFrame = (PtrFrameLayout) view.findViewById(R.id.ptr_with_list_view_frame);

        // The reload button sends the same callback as a pull, so one listener handles both a
        // retry and a refresh.
        view.findViewById(R.id.ptr_with_list_view_network_error_reload).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPtrListener != null) {
                    mPtrListener.onPullToRefresh(mPtrFrame);
                }
            }
        });
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View header, View content) {
                // Refresh is allowed only while enabled and while the list itself is scrolled to
                // its top, checked against mListView instead of the frame's content view.
                return mEnableRefresh && PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, content);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (mPtrListener != null) {
                    mPtrListener.onPullToRefresh(frame);
                    // The loading overlay comes after the listener is notified, and only when a
                    // listener exists.
                    showLoadingView();
                } else {
                    // With no listener nothing would ever end the refresh, so it is closed here,
                    // posted to run after onRefreshBegin returns.
                    PtrWithListView.this.post(new Runnable() {

                        @Override
                        public void run() {
                            mPtrFrame.refreshComplete();
                        }
                    });
                }
            }
        });
        // The new indicator copies the frame's resistance and refresh ratio, so swapping it in
        // keeps the frame's pull feel.
        DebouncePtrIndicator indicator =new DebouncePtrIndicator();
        indicator.setResistance(mPtrFrame.getResistance());
        indicator.setRatioOfHeaderHeightToRefresh(mPtrFrame.getRatioOfHeaderToHeightRefresh());
        mPtrFrame.setPtrIndicator(indicator);
        mPtrUIHandler = new PtrClassicHeader(getContext());
        // The default header is both the header view and the UI handler; the cast on the next
        // lines relies on it being a PtrClassicHeader.
        mPtrHeaderView = (View) mPtrUIHandler;
        mPtrFrame.setHeaderView(mPtrHeaderView);
        mPtrFrame.addPtrUIHandler(mPtrUIHandler);
        mPtrFrame.disableWhenHorizontalMove(true);
        ((PtrClassicHeader) mPtrHeaderView).setLastUpdateTimeRelateObject(getContext());

        mListView = (ObservableListView) view.findViewById(R.id.ptr_with_list_view_list);

        // Load-more is built on the same list, with the library's default footer.
        mLoadMore = new LoadMoreListViewDelegate(mListView);
        mLoadMore.useDefaultFooter(getContext());
        mLoadMore.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
                if (mPtrListener != null) {
                    mPtrListener.onLoadMore(loadMoreDelegate);
                }
            }
        });
        // Starts the footer in the state onRefreshComplete gives a non-empty result with no more
        // pages: first argument false, second true.
        mLoadMore.loadMoreFinish(false, true);

        mEnableRefresh = true;
        mEnableEmptyView = true;
        mEnableLoadingView = true;
        mEnableErrorView = true;
        mPageSize = DEFAULT_PAGE_SIZE;
    }

    /**
     * Gets loadMore delegate.
     *
     * @return LoadMoreListViewDelegate instances
     */
    public LoadMoreDelegateBase getLoadMore() {
        return mLoadMore;
    }

    /**
     * Gets default header view.
     *
     * @return the default header view
     */
    public View getHeaderView() {
        return mPtrHeaderView;
    }

    /**
     * Gets list view.
     *
     * @return list view instances
     */
    public ObservableListView getListView() {
        return mListView;
    }

    /**
     * Gets loading view.
     *
     * @return loading view instances
     */
    public View getLoadingView() {
        return mLoadingView;
    }

    /**
     * Gets error view.
     *
     * @return error view instances
     */
    public View getErrorView() {
        return mErrorView;
    }

    /**
     * Gets empty view.
     *
     * @return empty view instances
     */
    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * The old loading view is removed first, so only one is ever a child; index 0 draws the new
     * view beneath the other children.
     */
    public void setLoadingView(View loadingView) {
        if (mLoadingView != null) {
            removeView(mLoadingView);
        }
        mLoadingView = loadingView;
        if (mLoadingView != null) addView(mLoadingView, 0);
    }

    /**
     * Sets list padding top.
     *
     * @param paddingTop pading top dp
     */
    public void setListPaddingTop(int paddingTop) {
        // Turns off clipping so rows can scroll through the new top padding and not be cut off at
        // it.
        mListView.setClipToPadding(false);
        // The top value is in dp and converted to pixels; left, right and bottom come from this
        // layout's padding, not from the list's.
        mListView.setPadding(getPaddingLeft(), ViewHelper.dp2px(getContext(),paddingTop), getPaddingRight(), getPaddingBottom());
    }

    /**
     * Sets error view.
     *
     * @param errorView the error view which need set
     */
    public void setErrorView(View errorView) {
        // Same replacement as setLoadingView: remove the old view, then add the new one at index
        // 0, beneath the others.
        if (mErrorView != null) {
            removeView(mErrorView);
        }
        mErrorView = errorView;
        if (mErrorView != null) {
            addView(mErrorView, 0);
        }
    }

    /**
     * Sets empty view.
     *
     * @param emptyView     the empty view which need set
     * @param isBindAtOnctr whether to bind the empty view to the list right away
     */
    public void setEmptyView(View emptyView, boolean isBindAtOnctr) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (mEmptyView != null) {
            addView(mEmptyView, 0);
            // Binding makes the list itself toggle the empty view by adapter emptiness, alongside
            // the manual show and hide calls.
            if (isBindAtOnctr) {
                bindEmptyViewToList();
            }
        }
    }

    /**
     * Sets loading text.
     *
     * @param resId resource id
     */
    public void setLoadingText(int resId) {
        // Only takes effect when the loading view is itself a TextView; otherwise the call is
        // ignored.
        if (mLoadingView instanceof TextView) ((TextView) mLoadingView).setText(resId);
    }

    /**
     * Sets error text.
     *
     * @param resId resource id
     */
    public void setErrorText(int resId) {
        if (mErrorText instanceof TextView) mErrorText.setText(resId);
    }

    /**
     * Sets empty text.
     *
     * @param resId resource id
     */
    public void setEmptyText(int resId) {
        mEmptyText.setText(resId);
    }

    /**
     * Sets empty text.
     *
     * @param text text
     */
    public void setEmptyText(CharSequence text) {
        mEmptyText.setText(text);
    }

    /**
     * Sets empty icon top margin.
     *
     * @param value top margin in pixels
     */
    public void setEmptyIconTopMargin(int value) {
        // The cast needs the icon's parent to be a LinearLayout; another parent type throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEmptyIcon.getLayoutParams();
        layoutParams.topMargin = value;
        mEmptyIcon.setLayoutParams(layoutParams);
    }

    /**
     * Sets empty text top margin.
     *
     * @param value top margin in pixels
     */
    public void setEmptyTextTopMargin(int value) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEmptyText.getLayoutParams();
        layoutParams.topMargin = value;
        mEmptyText.setLayoutParams(layoutParams);
    }

    /**
     * Sets error icon.
     *
     * @param resId resource id
     */
    public void setErrorIcon(int resId) {
        // A resId of zero or below is ignored, leaving the icon and its visibility unchanged.
        if (resId > 0) {
            mErrorIcon.setVisibility(VISIBLE);
            mErrorIcon.setImageResource(resId);
        }
    }

    /**
     * Sets empty icon.
     *
     * @param resId resource id
     */
    public void setEmptyIcon(int resId) {
        if (resId > 0) {
            mEmptyIcon.setVisibility(VISIBLE);
            mEmptyIcon.setImageResource(resId);
        }
    }

    /**
     * Sets empty icon gone.
     */
    public void setEmptyIconGone() {
        if (mEmptyIcon != null)
            mEmptyIcon.setVisibility(GONE);
    }

    /**
     * Sets page size.
     *
     * @param pageSize page size
     */
    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        // Scroll events go through the load-more delegate, which owns the list's scroll listener.
        mLoadMore.setOnScrollListener(scrollListener);
    }

    /**
     * Bind EmptyView To List.
     */
    public void bindEmptyViewToList() {
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * Sets empty view enable.
     *
     * @param enable if enable
     */
    public void setEmptyViewEnabled(boolean enable) {
        mEnableEmptyView = enable;
    }

    /**
     * Sets error view enable.
     *
     * @param enable if enable
     */
    public void setErrorViewEnabled(boolean enable) {
        mEnableErrorView = enable;
    }

    /**
     * Sets loading view enable.
     *
     * @param enable if enable
     */
    public void setLoadingViewEnabled(boolean enable) {
        mEnableLoadingView = enable;
    }

    /**
     * Sets load more enable.
     *
     * @param enable if enable
     */
    public void setLoadMoreEnabled(boolean enable) {
        mLoadMore.setLoadMoreEnabled(enable);
    }

    /**
     * Show loading view.
     */
    public void showLoadingView() {
        // The loading overlay appears only when the list has no rows, so a pull over existing data
        // never hides them.
        if (mEnableLoadingView && (mListView.getAdapter() == null || mListView.getAdapter().isEmpty())) {
            mLoadingView.setVisibility(VISIBLE);
            mEmptyView.setVisibility(GONE);
            mErrorView.setVisibility(GONE);
        }
    }

    /**
     * Show empty view.
     */
    public void showEmptyView() {
        if (mEnableEmptyView) {
            mEmptyView.setVisibility(VISIBLE);
            mLoadingView.setVisibility(GONE);
            mErrorView.setVisibility(GONE);
        }
    }

    /**
     * Show error view.
     */
    public void showErrorView() {
        if (mEnableErrorView) {
            mErrorView.setVisibility(VISIBLE);
            mLoadingView.setVisibility(GONE);
            mEmptyView.setVisibility(GONE);
            startErrorAnim();
        }
    }

    /**
     * start error icon animation.
     */
    private void startErrorAnim() {
        if (mErrorIcon != null) {
            // The animation background is set again on each call, but only the drawable read on
            // the first call is cached and started.
            mErrorIcon.setBackgroundResource(R.drawable.ptr_with_list_network_error_anim);
            if (mAnimationDrawable == null) {
                mAnimationDrawable = (AnimationDrawable) mErrorIcon.getBackground();
            }
            if (mAnimationDrawable != null && !mAnimationDrawable.isRunning()) {
                mAnimationDrawable.start();
            }
        }
    }

    /**
     * stop error icon animation.
     */
    private void stopErrorAnim() {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * Sets the ui handler, replacing the current one on the frame.
     *
     * @param uiHandler ui handler
     */
    public void setPtrUIHandler(PtrUIHandler uiHandler) {
        // The old handler is removed before the new one is added, so it stops receiving pull
        // events.
        mPtrFrame.removePtrUIHandler(mPtrUIHandler);
        mPtrUIHandler = uiHandler;
        mPtrFrame.addPtrUIHandler(mPtrUIHandler);
    }

    /**
     * Sets custom header view.
     *
     * @param headerView the customer header view need add to frame
     */
    public void setPtrHeaderView(View headerView) {
        // Only the view changes; the registered UI handler stays as is unless setPtrUIHandler is
        // also called.
        mPtrHeaderView = headerView;
        mPtrFrame.setHeaderView(mPtrHeaderView);
    }

    @Override
    public View getRefreshableView() {
        return mListView;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        // The listener is stored wrapped in OnRefreshListenerRef rather than as passed in.
        mPtrListener = new OnRefreshListenerRef(refreshListener);
    }

    @Override
    public void setPullToRefreshEnabled(boolean enable) {
        mEnableRefresh = enable;
    }

    @Override
    public PtrFrameLayout getPtrFrame() {
        return mPtrFrame;
    }

    @Override
    public void autoRefresh() {
        // Passes false to the frame's autoRefresh.
        mPtrFrame.autoRefresh(false);
    }

    @Override
    public void onRefreshComplete(boolean isNoDataResult, boolean isHasMore) {
        // All overlays are hidden and the error animation stopped first, so only the view chosen
        // below stays visible.
        mPtrFrame.refreshComplete();
        mLoadingView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        stopErrorAnim();

        // showEmptyView still checks mEnableEmptyView; when disabled, every overlay stays hidden.
        if (isNoDataResult) {
            showEmptyView();
        }

        // With mPageSize 10, hasMore true and 8 items, load-more is disabled; with 15 items it is
        // enabled again and loadMoreFinish(isNoDataResult, false) runs. With hasMore false, this
        // branch is always taken and the second argument is true.
        if (isHasMore && mListView.getAdapter().getCount() <= mPageSize) {
            setLoadMoreEnabled(false);
        } else {
            if (!mLoadMore.isEnable()) {
                setLoadMoreEnabled(true);
            }

            mLoadMore.loadMoreFinish(isNoDataResult, !isHasMore);
        }
    }

    /**
     * Ends the refresh and sets the overlays like the two-argument version, but leaves the
     * load-more footer untouched.
     */
    public void onRefreshComplete(boolean isNoDataResult) {
        mPtrFrame.refreshComplete();
        mLoadingView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        stopErrorAnim();

        if (isNoDataResult) {
            showEmptyView();
        }
    }

    @Override
    public void onRefreshCompleteError(boolean isError, boolean isHasMore) {
        mPtrFrame.refreshComplete();
        mLoadingView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        // showErrorView starts the error animation itself, so it is stopped only in the non-error
        // branch.
        if (isError) {
            showErrorView();
        } else {
            stopErrorAnim();
        }

        // Same page-size check as onRefreshComplete, with isError as loadMoreFinish's first
        // argument.
        if (isHasMore && mListView.getAdapter().getCount() <= mPageSize) {
            setLoadMoreEnabled(false);
        } else {
            if (!mLoadMore.isEnable()) {
                setLoadMoreEnabled(true);
            }

            mLoadMore.loadMoreFinish(isError, !isHasMore);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defers entirely to RelativeLayout's measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public View getLayout() {
        // This layout is itself the root view callers add to their hierarchy.
        return this;
    }
}
