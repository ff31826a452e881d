/*
 * Adds non-clickable header and footer cells to a GridView by wrapping the adapter that is set in
 * an inner adapter that places the header views first, the data items next and the footer views
 * last. The inner adapter reads the header and footer lists live, and each add or remove that
 * changes them calls notifyDataSetChanged on it. setAdapter must be called for the wrapping to
 * exist; views added before that are kept and appear once an adapter is set.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加页头和页脚的 GridView: 页头作为数据之前, 页脚作为数据之后的格子显示, 不可点击.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Insertion order is cell order, and each view appears at most once because the add methods
     * check contains first.
     */
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();
    /**
     * The caller's adapter; positions passed to it are data positions with the header cells
     * subtracted.
     */
    private ListAdapter mOriginalAdapter;
    /**
     * Null whenever no adapter is set, in which case add and remove only update the lists.
     */
    private FooterAdapter mFooterAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        if (!mHeaderViews.contains(view)) {
            mHeaderViews.add(view);
            notifyFooterChanged();
        }
    }

    public boolean removeHeaderView(View view) {
        boolean removed = mHeaderViews.remove(view);
        if (removed) {
            notifyFooterChanged();
        }
        return removed;
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    public void addFooterView(View view) {
        if (!mFooterViews.contains(view)) {
            mFooterViews.add(view);
            notifyFooterChanged();
        }
    }

    public boolean removeFooterView(View view) {
        boolean removed = mFooterViews.remove(view);
        if (removed) {
            notifyFooterChanged();
        }
        return removed;
    }

    public int getFooterViewCount() {
        return mFooterViews.size();
    }

    private void notifyFooterChanged() {
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        // A null adapter empties the grid; otherwise mOriginalAdapter must already be assigned,
        // because the wrapper's constructor registers an observer on it.
        mFooterAdapter = adapter == null ? null : new FooterAdapter();
        super.setAdapter(mFooterAdapter);
    }

    private class FooterAdapter extends BaseAdapter {

        FooterAdapter() {
            // Forwards change and invalidation from the data adapter so the grid also refreshes
            // when the data change, not only when headers or footers change.
            mOriginalAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public boolean isEmpty() {
            // Emptiness follows the data alone, so a grid that holds only headers or footers still
            // reports empty.
            return mOriginalAdapter.isEmpty();
        }

        @Override
        public int getCount() {
            // With 2 headers, 5 items and 1 footer there are 8 cells: positions 0-1 are headers,
            // 2-6 are data and 7 is the footer.
            return mHeaderViews.size() + mOriginalAdapter.getCount() + mFooterViews.size();
        }

        /**
         * @return 数据位置, 页头或页脚时为 -1
         */
        private int dataPosition(int position) {
            // In the example above, position 4 maps to data index 2, and positions 0, 1 and 7 map
            // to -1, since 7 - 2 = 5 is not below 5.
            int index = position - mHeaderViews.size();
            return index >= 0 && index < mOriginalAdapter.getCount() ? index : -1;
        }

        @Override
        public Object getItem(int position) {
            int index = dataPosition(position);
            return index >= 0 ? mOriginalAdapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = dataPosition(position);
            return index >= 0 ? mOriginalAdapter.getItemId(index) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = dataPosition(position);
            // Header and footer cells are never enabled, which is what makes them non-clickable.
            return index >= 0 && mOriginalAdapter.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            return mOriginalAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int index = dataPosition(position);
            // Headers and footers report IGNORE_ITEM_VIEW_TYPE, so the grid does not recycle them
            // or pass them back as convertView for data cells.
            return index >= 0 ? mOriginalAdapter.getItemViewType(index) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = dataPosition(position);
            if (index >= 0) {
                return mOriginalAdapter.getView(index, convertView, parent);
            }
            // Non-data positions below the header count are headers; the rest are footers, indexed
            // by subtracting the headers and the data count, for example 7 - 2 - 5 = footer 0.
            if (position < mHeaderViews.size()) {
                return mHeaderViews.get(position);
            }
            return mFooterViews.get(position - mHeaderViews.size() - mOriginalAdapter.getCount());
        }
    }
}
