/*
 * RecyclerView adapter base that holds its rows in a synchronized list; subclasses build the
 * views, and DiffableList.applyDiff refills the rows.
 */
package widget.adapter;

import android.support.v7.widget.RecyclerView;

import widget.diff.Diffable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DiffableListAdapter<T extends Diffable> extends RecyclerView.Adapter {

    private final List<T> items;

    public DiffableListAdapter() {
        this.items = Collections.synchronizedList(new ArrayList<>());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list is ignored; otherwise the rows are copied, so later changes to the caller's list
     * do not reach the adapter.
     */
    public void setItems(List<T> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getItems() {
        return items;
    }
}
