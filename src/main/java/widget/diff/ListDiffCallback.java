/*
 * DiffUtil callback over two Diffable lists that reports their sizes and leaves identity and
 * content checks to each old item.
 */
package widget.diff;

import android.support.v7.util.DiffUtil;

import java.util.List;

class ListDiffCallback<T extends Diffable> extends DiffUtil.Callback {

    private List<T> oldItems;
    private List<T> newItems;


    public ListDiffCallback(List<T> oldItems,List<T> newItems){
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil asks for no positions in it.
        return oldItems != null?oldItems.size():0;
    }

    @Override
    public int getNewListSize() {
        return newItems != null?newItems.size():0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).isSameItem(newItems.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame accepted.
        return oldItems.get(oldItemPosition).isContentSame(newItems.get(newItemPosition));
    }
}
