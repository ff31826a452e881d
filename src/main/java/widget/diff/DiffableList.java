/*
 * Synchronized item list that pushes itself to a DiffableListAdapter, sending only the row changes
 * between the adapter's items and these.
 */
package widget.diff;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import widget.adapter.DiffableListAdapter;

public class DiffableList<T extends Diffable> {

    private final List<T> items;

    public DiffableList() {
        this.items = Collections.synchronizedList(new ArrayList<>());
    }

    public final void add(T item) {
        // Null items are dropped, so a null entry never reaches the diff callbacks through add.
        if (item == null) {
            return;
        }
        items.add(item);
    }

    public final void clear() {
        items.clear();
    }

    public final void addAll(Collection<T> items) {
        this.items.addAll(items);
    }

    public final List<T> getItems() {
        return items;
    }

    public final int size() {
        return items.size();
    }

    /**
     * A null adapter does nothing. oldItems is the adapter's own live list, which setItems clears
     * and refills. The diff must therefore be computed first; computed after setItems, both sides
     * would be equal and no change would be sent.
     */
    public void applyDiff(DiffableListAdapter<T> adapter) {
        if (adapter == null) {
            return;
        }

        List<T> oldItems = adapter.getItems();
        List<T> newItems = getItems();
        ListDiffCallback<T> callback = new ListDiffCallback<>(oldItems, newItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        adapter.setItems(newItems);
        result.dispatchUpdatesTo(adapter);
    }
}
