/*
 * Draws a copy of the current section header over the top of a ListView. The adapter, unwrapped
 * from a HeaderViewListAdapter if needed, marks header rows by view type. On every scroll event
 * the list finds the nearest header at or above the first visible row, builds and lays out its
 * view when the section changes, and computes an upward shift once the next header reaches it.
 * dispatchDraw then paints that view and an optional shadow over the children. A scroll listener
 * set by callers runs before the pinned state is updated.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的 ListView: 第一个可见项所在分组的标题固定画在列表顶部, 下一个标题到来时把它顶上去.
 */
public class PinnedSectionListView extends ListView {

    /**
     * 提供分组标题的 adapter.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * @return 该类型的项是否为分组标题
         */
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The caller's listener; the real scroll listener registered in init() forwards to it.
     */
    private OnScrollListener mDelegateOnScrollListener;
    private View mPinnedView;
    /**
     * List position, list header rows included, of the pinned header; it is -1 and mPinnedView is
     * null when nothing is pinned.
     */
    private int mPinnedPosition = -1;
    /**
     * Zero or negative: how far the next header pushes the pinned view up.
     */
    private int mTranslateY;
    private boolean mShadowVisible = true;
    private GradientDrawable mShadowDrawable;

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is needed here because the override below only stores a delegate; calling it here
        // would never register a listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mDelegateOnScrollListener != null) {
                    mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mDelegateOnScrollListener != null) {
                    mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                updatePinnedView(firstVisibleItem, visibleItemCount);
            }
        });
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x33000000, 0x00000000});
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mDelegateOnScrollListener = listener;
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // ListView substitutes a HeaderViewListAdapter when header or footer views are added, so
        // it is unwrapped to reach the caller's adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        // Subtracting the list's header views turns a list position into an adapter index; list
        // headers, footers and out-of-range positions are never pinned.
        int index = position - getHeaderViewsCount();
        return index >= 0 && index < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(index));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        PinnedSectionListAdapter adapter = getPinnedAdapter();
        // With no suitable adapter or no visible rows, the pinned state is cleared.
        if (adapter == null || visibleItemCount == 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        int section = -1;
        // Walks upward from the first visible row to its section header; for example, first
        // visible row 12 with headers at 5 and 9 picks 9.
        for (int i = firstVisibleItem; i >= getHeaderViewsCount(); i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        // The view is rebuilt only when the section changes, and the old pinned view is passed as
        // convertView so the adapter can reuse it.
        if (section != mPinnedPosition || mPinnedView == null) {
            View view = adapter.getView(section - getHeaderViewsCount(), mPinnedView, this);
            // It is measured to the list's inner width at its natural height, then laid out at
            // 0,0, because it is never attached to the list and is only drawn by hand.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mPinnedView = view;
            mPinnedPosition = section;
        }
        // Only the first header below the first visible row is checked; for example, a pinned
        // height of 40 and that header's top at 25 give mTranslateY = -15, pushing the pinned view
        // up 15px.
        mTranslateY = 0;
        int pinnedHeight = mPinnedView.getHeight();
        for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
            if (isPinned(adapter, i)) {
                // getChildAt counts only attached children, so the index is taken relative to the
                // first visible position.
                View next = getChildAt(i - firstVisibleItem);
                if (next != null && next.getTop() < pinnedHeight) {
                    mTranslateY = next.getTop() - pinnedHeight;
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView == null || getFirstVisiblePosition() > mPinnedPosition && getChildAt(0) == null) {
            return;
        }
        View first = getChildAt(0);
        // When the header row is itself first and has not yet scrolled under the top padding, the
        // real row shows and no copy is drawn.
        if (getFirstVisiblePosition() == mPinnedPosition && first != null && first.getTop() >= getPaddingTop()) {
            return;
        }
        canvas.save();
        // Drawn after the children so it covers them, offset by the padding and by mTranslateY.
        canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            // The shadow is 4dp tall, converted with the screen density, and sits directly below
            // the pinned view.
            int shadowHeight = (int) (4 * getResources().getDisplayMetrics().density);
            mShadowDrawable.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(), mPinnedView.getHeight() + shadowHeight);
            mShadowDrawable.draw(canvas);
        }
        canvas.restore();
    }
}
