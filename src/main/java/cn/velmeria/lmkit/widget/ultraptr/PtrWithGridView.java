/*
 * Builds a grid screen from one inflated layout: a pull-to-refresh frame around a header/footer
 * grid, plus loading, empty and error overlays. A pull, a click on the error view's reload button
 * and a load-more request from the grid footer all go to the same OnRefreshListener. When data
 * arrives, the caller must call one of the onRefreshComplete variants. These end the frame's
 * refresh, hide every overlay, may show the empty or error view, and then decide whether load-more
 * stays on by comparing the adapter count with the page size. The enable flags decide which
 * overlays the show methods may reveal.
 */
package cn.velmeria.lmkit.widget.ultraptr;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.widget.GridViewWithHeaderAndFooter;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegateBase;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreGridViewDelegate;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreHandler;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrClassicHeader;

public class PtrWithGridView extends RelativeLayout implements IPullToRefreshLayout{

    private PtrFrameLayout mPtrFrame;
    private View mLoadingView;
    private TextView mErrorText;
    private ImageView mErrorIcon;
    private ImageView mEmptyIcon;
    private View mEmptyView;
    private TextView mEmptyText;
    private View mErrorView;
    /**
     * Checked by showEmptyView; when false, that method does nothing.
     */
    private boolean mEnableEmptyView;
    private GridViewWithHeaderAndFooter mGridView;
    private LoadMoreDelegateBase mLoadMore;
    private OnRefreshListener mPtrListener;
    private boolean mEnableLoadingView;
    private boolean mEnableErrorView;
    private PtrUIHandler mPtrUIHandler;
    private AnimationDrawable mAnimationDrawable;
    private View mPtrHeaderView;
    /**
     * Read by the PtrHandler on every pull, so changing it takes effect on the next gesture.
     */
    private boolean mEnableRefresh;
    /**
     * Upper bound on the item count of a successful result that still turns load-more off.
     */
    private int mPageSize;

    private static final int DEFAULT_PAGE_SIZE = 24;

    public PtrWithGridView(Context context) {
        super(context);
        init();
    }

    public PtrWithGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrWithGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // The layout is inflated into this view itself, so root is this layout and every overlay
        // is a direct child that starts hidden.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.ptr_with_gridview, this);

        mLoadingView = root.findViewById(R.id.ptr_with_grid_view_loading_view);
        mLoadingView.setVisibility(GONE);

        mEmptyView = root.findViewById(R.id.ptr_with_grid_view_empty_view);
        mEmptyView.setVisibility(GONE);
        mEmptyText = root.findViewById(R.id.ptr_with_grid_view_empty_text);
        mEmptyIcon = root.findViewById(R.id.ptr_with_grid_view_empty_icon);

        mErrorView = root.findViewById(R.id.ptr_with_grid_view_network_error_view);
        mErrorView.setVisibility(GONE);
        mErrorText = root.findViewById(R.id.ptr_with_list_view_network_error_text);
        mErrorIcon = root.findViewById(R.id.ptr_with_list_view_network_error_icon);

        mPtrFrame = root.findViewById(R.id.ptr_with_grid_view_frame);

        // Reload calls the listener directly with the frame. The frame's own refresh is not
        // started, so no header animation plays.
        root.findViewById(R.id.ptr_with_grid_view_network_error_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPtrListener != null) {
                    mPtrListener.onPullToRefresh(mPtrFrame);
                }
            }
        });

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes the grid, not the content view from the frame, so the scroll state is
                // always read from the grid.
                return mEnableRefresh && PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (mPtrListener != null) {
                    mPtrListener.onPullToRefresh(frame);
                    // Shows the loading view only while the grid has no items (see
                    // showLoadingView), so a refresh over existing items keeps them visible.
                    showLoadingView();
                } else {
                    /// 没有监听器的就直接结束下拉事件
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrame.refreshComplete();
                        }
                    });
                }
            }
        });
        // The replacement indicator copies resistance and refresh ratio from the frame so it keeps
        // the frame's configured pull behaviour.
        DebouncePtrIndicator indicator = new DebouncePtrIndicator();
        indicator.setResistance(mPtrFrame.getResistance());
        indicator.setRatioOfHeaderHeightToRefresh(mPtrFrame.getRatioOfHeaderToHeightRefresh());
        mPtrFrame.setPtrIndicator(indicator);

        mPtrUIHandler = new PtrClassicHeader(getContext());
        // The classic header serves as both the UI handler and the header view, which is why it is
        // cast to View here.
        mPtrHeaderView = (View) mPtrUIHandler;

        mPtrFrame.setHeaderView(mPtrHeaderView);
        mPtrFrame.addPtrUIHandler(mPtrUIHandler);
        mPtrFrame.disableWhenHorizontalMove(true);
        ((PtrClassicHeader) mPtrHeaderView).setLastUpdateTimeRelateObject(getContext());

        mGridView = root.findViewById(R.id.ptr_with_grid_view_grid);

        mLoadMore = new LoadMoreGridViewDelegate(mGridView);
        mLoadMore.useDefaultFooter(getContext());
        // Load-more requests go to the same listener as pulls and are dropped while no listener is
        // set.
        mLoadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
                if (mPtrListener != null) {
                    mPtrListener.onLoadMore(loadMoreDelegate);
                }
            }
        });

        // The footer starts in the same state that onRefreshComplete(false, false) would leave it
        // in: loadMoreFinish(false, true).
        mLoadMore.loadMoreFinish(false, true);
        mEnableRefresh = true;
        mEnableEmptyView = true;
        mEnableLoadingView = true;
        mEnableErrorView = true;
        mPageSize = DEFAULT_PAGE_SIZE;
    }

    public LoadMoreDelegateBase getLoadMore() {
        return mLoadMore;
    }

    public GridViewWithHeaderAndFooter getGridView() {
        return mGridView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public View getErrorView() {
        return mErrorView;
    }
    
    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Swaps the loading view. The new view goes in at index 0, so it is drawn beneath every other
     * child of this layout.
     */
    public void setLoadingView(View v) {
        if (mLoadingView != null) {
            removeView(mLoadingView);
        }
        mLoadingView = v;
        if (mLoadingView != null) {
            addView(mLoadingView, 0);
        }
    }

    /**
     * With bindListView, the view also becomes the grid's empty view, so the grid itself shows or
     * hides it as its adapter's emptiness changes.
     */
    public void setEmptyView(View v, boolean bindListView) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyView = v;
        if (mEmptyView != null) {
            addView(mEmptyView, 0);
            if (bindListView) {
                bindEmptyViewToGrid();
            }
        }
    }

    public void setErrorView(View v) {
        if (mErrorView != null) {
            removeView(mErrorView);
        }
        mErrorView = v;
        if (mErrorView != null) {
            addView(mErrorView, 0);
        }
    }
    
    /**
     * Sets the text only when the whole loading view is a TextView; any other view is left
     * unchanged.
     */
    public void setLoadingText(int resourceId) {
        if (mLoadingView instanceof TextView) {
            ((TextView) mLoadingView).setText(resourceId);
        }
    }

    public void setErrorText(int resourceId) {
        if (mErrorText instanceof TextView) {
            mErrorText.setText(resourceId);
        }
    }

    public void setEmptyText(int resourceId) {
        mEmptyText.setText(resourceId);
    }

    public void setEmptyText(CharSequence text) {
        mEmptyText.setText(text);
    }

    /**
     * Ignores resource ids of 0 or below, leaving the current icon and its visibility as they
     * were.
     */
    public void setErrorIcon(int resourceId) {
        if (resourceId > 0) {
            mErrorIcon.setVisibility(VISIBLE);
            mErrorIcon.setImageResource(resourceId);
        }
    }

    public void setEmptyIcon(int resourceId) {
        if (resourceId > 0) {
            mEmptyIcon.setVisibility(VISIBLE);
            mEmptyIcon.setImageResource(resourceId);
        }
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    /**
     * The scroll listener is handed to the load-more delegate rather than set on the grid here.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mLoadMore.setOnScrollListener(listener);
    }

    public void bindEmptyViewToGrid() {
        mGridView.setEmptyView(mEmptyView);
    }

    public void setEmptyViewEnabled(boolean enabled) {
        mEnableEmptyView = enabled;
    }

    public void setErrorViewEnabled(boolean enabled) {
        mEnableErrorView = enabled;
    }

    public void setLoadingViewEnabled(boolean enabled) {
        mEnableLoadingView = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMore.setLoadMoreEnabled(enabled);
    }

    /**
     * Does nothing unless loading is enabled and the grid's adapter is missing or empty. In that
     * case it reveals only the loading view and stops any error animation.
     */
    public void showLoadingView() {
        if (mEnableLoadingView && (mGridView.getAdapter() == null || mGridView.getAdapter().isEmpty())) {
            mLoadingView.setVisibility(VISIBLE);
            mEmptyView.setVisibility(GONE);
            mErrorView.setVisibility(GONE);
            stopErrorAnim();
        }
    }

    /**
     * Unlike showLoadingView, this does not look at the adapter; it reveals the empty view
     * whenever the flag allows.
     */
    public void showEmptyView() {
        if (mEnableEmptyView) {
            mErrorView.setVisibility(GONE);
            mEmptyView.setVisibility(VISIBLE);
            mLoadingView.setVisibility(GONE);
            stopErrorAnim();
        }
    }

    public void showErrorView() {
        if (mEnableErrorView) {
            mErrorView.setVisibility(VISIBLE);
            mLoadingView.setVisibility(GONE);
            mEmptyView.setVisibility(GONE);
            startErrorAnim();
        }
    }

    /**
     * Resets the icon to the animated drawable on each call. The first drawable obtained is
     * cached, and it is started only if it is not already running.
     */
    private void startErrorAnim() {
        if (mErrorIcon != null) {
            mErrorIcon.setImageResource(R.drawable.ptr_with_list_network_error_anim);
            if (mAnimationDrawable == null) {
                mAnimationDrawable = (AnimationDrawable) mErrorIcon.getDrawable();
            }

            if (!mAnimationDrawable.isRunning()) {
                mAnimationDrawable.start();
            }
        }
    }

    /**
     * Stops only the cached drawable and only while it runs, so calling this before any error view
     * was shown does nothing.
     */
    private void stopErrorAnim() {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * The old handler is removed before the new one is added, so the frame never notifies both.
     * The header view is not replaced here; setPtrHeaderView does that separately.
     */
    public void setPtrUIHandler(PtrUIHandler handler) {
        mPtrFrame.removePtrUIHandler(mPtrUIHandler);
        mPtrUIHandler = handler;
        mPtrFrame.addPtrUIHandler(mPtrUIHandler);
    }

    public void setPtrHeaderView(View view) {
        mPtrHeaderView = view;
        mPtrFrame.setHeaderView(mPtrHeaderView);
    }

    @Override
    public View getRefreshableView() {
        return mGridView;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mPtrListener = listener;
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
        // Starts a refresh on the frame in code; false is passed as the frame's autoRefresh flag.
        mPtrFrame.autoRefresh(false);
    }

    /**
     * Hides every overlay first, so at most the empty view is visible afterwards, and only when
     * hasMore is true. For example, a failed result with 10 items keeps load-more on and calls
     * loadMoreFinish(hasMore, true).
     */
    @Override
    public void onRefreshComplete(boolean hasMore, boolean success) {
        mPtrFrame.refreshComplete();
        mLoadingView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        stopErrorAnim();

        if (hasMore) {
            showEmptyView();
        }

        // A successful result with at most one page of items, e.g. 20 items with the default page
        // size 24, turns load-more off; otherwise load-more is enabled and the footer reports
        // hasMore and an error flag of !success. Throws if no adapter is set.
        if (success && mGridView.getAdapter().getCount() <= mPageSize) {
            setLoadMoreEnabled(false);
        } else {
            setLoadMoreEnabled(true);
            mLoadMore.loadMoreFinish(hasMore, !success);
        }
    }

    /**
     * Same overlay reset as the two-argument version, but it leaves load-more enabling and the
     * footer state exactly as they were.
     */
    public void onRefreshComplete(boolean hasMore) {
        mPtrFrame.refreshComplete();
        mLoadingView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        stopErrorAnim();

        if (hasMore) {
            showEmptyView();
        }
    }

    @Override
    public void onRefreshCompleteError(boolean hasMore, boolean success) {
        mPtrFrame.refreshComplete();
        mLoadingView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        stopErrorAnim();

        if (hasMore) {
            showErrorView();
        }

        if (success && (mGridView.getAdapter().getCount() <= mPageSize)) {
            setLoadMoreEnabled(false);
        } else {
            setLoadMoreEnabled(true);
            mLoadMore.loadMoreFinish(hasMore, !success);
        }
    }

    @Override
    public View getLayout() {
        return this;
    }
}
