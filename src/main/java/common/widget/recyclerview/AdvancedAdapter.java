/*
 * Shows ListItem values kept in a SortedList in a RecyclerView. The subclass supplies ordering and
 * identity checks, and the sorted list's callback turns changes into adapter notifications. View
 * types come from the shared registry in AdvancedRecyclerView. The load-more footer holder is
 * built here and every other holder by the subclass, and binding hands the item at each position
 * to its holder's bindData.
 */
package common.widget.recyclerview;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.ViewGroup;

import java.util.List;

public abstract class AdvancedAdapter<T extends ListItem> extends RecyclerView.Adapter {

    /**
     * Holds the items in compareItems order; its callback is tied to this adapter, so each insert,
     * removal or replace raises the matching notify call.
     */
    protected SortedList<T> differ;

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdvancedViewHolder itemHolder = (AdvancedViewHolder) holder;
        bindItem(itemHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        AdvancedViewHolder holder = createItemViewHolder(parent, viewType);
        return holder;
    }

    /**
     * items.size() is passed as the sorted list's initial capacity.
     */
    public AdvancedAdapter(List<T> items, Class<T> clazz) {
        differ = new SortedList<>(clazz, new SortedListAdapterCallback<T>(this) {
            @Override
            public boolean areItemsTheSame(T oldItem, T newItem) {
                return AdvancedAdapter.this.areItemsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return AdvancedAdapter.this.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public int compare(T o1, T o2) {
                return compareItems(o1, o2);
            }
        }, items.size());
    }

    /**
     * Sets the sort order and so each item's position; a negative result puts o1 before o2.
     */
    protected abstract int compareItems(T o1, T o2);

    /**
     * Matches an old entry with a new one during replaceAll and updates, before areContentsTheSame
     * decides whether the row must be rebound.
     */
    protected abstract boolean areItemsTheSame(T oldItem, T newItem);

    protected abstract boolean areContentsTheSame(T oldItem, T newItem);

    @Override
    public int getItemCount() {
        return differ.size();
    }

    public void bindItem(AdvancedViewHolder holder, int position) {
        T item = differ.get(position);
        holder.bindData(item);
    }

    /**
     * 65536 is the key registered for LoadMoreItem, so the footer holder is built here; every
     * other view type, the other built-in keys included, goes to the subclass.
     */
    public final AdvancedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 65536) {
            return new LoadMoreFooterHolder(parent);
        }
        return createExtraViewHolder(parent, viewType);
    }

    protected abstract AdvancedViewHolder createExtraViewHolder(ViewGroup parent, int viewType);

    @Override
    public final int getItemViewType(int position) {
        T item = differ.get(position);
        // The registered types are interfaces, so the type whose interface the item implements is
        // taken (the highest key, if several); an item that implements none falls through to
        // getExtraItemType.
        int index = AdvancedRecyclerView.typeRegistry.size() - 1;
        while (index >= 0 && !AdvancedRecyclerView.typeRegistry.valueAt(index).isInstance(item)) index--;
        if (index < 0) {
            return getExtraItemType(position);
        }
        // Returns the registered key, so the value does not depend on registration order.
        return AdvancedRecyclerView.typeRegistry.keyAt(index);
    }

    /**
     * Must not return a value that collides with a registered type.
     */
    protected abstract int getExtraItemType(int position);

    public boolean isEmpty() {
        return differ.size() == 0;
    }

    /**
     * replaceAll compares the new list with the current one through the callbacks above and
     * dispatches the resulting inserts, removals and changes rather than a full refresh.
     */
    public void setItems(List<T> items) {
        differ.replaceAll(items);
    }

    public void clearItems() {
        differ.clear();
    }
}
