/*
 * Base holder that inflates the given layout with the parent's layout params but leaves attaching
 * to RecyclerView; subclasses fill it in bindData.
 */
package common.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class AdvancedViewHolder<T extends ListItem> extends RecyclerView.ViewHolder {

    public AdvancedViewHolder(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false));
    }

    protected abstract void bindData(T data);
}
