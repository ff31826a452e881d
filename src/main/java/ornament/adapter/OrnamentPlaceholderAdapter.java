/*
 * Shows a diffable list of Ornament entries and hands both view creation and binding to
 * OrnamentAdapters, keyed by view type.
 */
package ornament.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ornament.OrnamentAdapters;
import ornament.model.Ornament;
import widget.adapter.DiffableListAdapter;

public class OrnamentPlaceholderAdapter extends DiffableListAdapter<Ornament> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OrnamentAdapters.createViewHolder(parent, viewType);
    }

    // A null item is shown as a placeholder (view type 1)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItems().get(position) == null) {
            OrnamentAdapters.bindViewHolder(1, null, holder);
        } else {
            OrnamentAdapters.bindViewHolder(0, getItems().get(position), holder);
        }
    }

    /**
     * The type returned here must match the one passed to bindViewHolder, because
     * onCreateViewHolder builds the holder from it.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItems().get(position) == null) {
            return 1;
        } else {
            return 0;
        }
    }
}
