/*
 * Keeps an ordered list of integer ids with no duplicates and shows each one as an avatar image in
 * a RecyclerView. The add, remove and clear methods change the list and then refresh the whole
 * view. When the last row is bound, an optional listener is asked whether it can load more, and
 * its answer is stored in loadingMore. While that flag is true, no further requests are made,
 * until the caller resets it with setLoadingMore(false). Clicking a row sends a message that
 * carries that row's id.
 */
package werewolf.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;

import java.util.ArrayList;
import java.util.List;

public class AuditorListAdapter extends RecyclerView.Adapter {
    /**
     * Insertion order is display order; each add first runs contains, a linear scan, so ids stay
     * unique.
     */
    private List<Integer> itemIds = new ArrayList<>();

    /**
     * Set from the listener's return value when the last row binds and cleared only by the caller,
     * so a true answer blocks repeat requests.
     */
    private boolean loadingMore;
    private boolean loadMoreEnabled = true;

    private ImageOptions imageOptions;

    private LoadMoreListener loadMoreListener;

    public AuditorListAdapter(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public void addIds(List<Integer> ids) {
        for (int id : ids) {
            // Ids already present are skipped, as are repeats within the incoming list; the
            // refresh below runs even when nothing was added.
            if (!itemIds.contains(id)) {
                itemIds.add(id);
            }
        }
        notifyDataSetChanged();
    }

    public void removeId(int id) {
        // Boxing forces remove(Object) instead of remove(int index): removeId(5) removes the value
        // 5, not the sixth row. An absent id changes nothing but still refreshes.
        itemIds.remove(Integer.valueOf(id));
        notifyDataSetChanged();
    }

    public void addId(int id) {
        if (!itemIds.contains(id)) {
            itemIds.add(id);
            // Refreshes only when the id was actually new.
            notifyDataSetChanged();
        }
    }

    public void clearIds() {
        itemIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AuditorViewHolder) holder, position);
    }

    public AuditorViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AuditorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auditor, parent, false));
    }

    public void bindItem(final AuditorViewHolder holder, int position) {
        // The row's root view itself is cast to RecyclingImageView, so the item layout's root must
        // be that view type or binding throws ClassCastException.
        AvatarOrnamentHelper.loadAvatar(itemIds.get(position).intValue(), (RecyclingImageView) holder.itemView, imageOptions);

        // Fires only for the final row, e.g. position 19 of 20 ids, and only when a listener is
        // set, no load is pending and loading more is enabled.
        if (loadMoreListener != null && position == getItemCount() - 1 && !loadingMore && loadMoreEnabled)
            loadingMore = loadMoreListener.canLoadMore();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows can shift after binding;
                // NO_POSITION (-1) or an index past the current list is ignored.
                int position = holder.getAdapterPosition();
                if (position >= 0 && position < itemIds.size()) {
                    MessageProxy.sendMessage(40290028, itemIds.get(position).intValue());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemIds.size();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setLoadMoreEnabled(boolean enable) {
        this.loadMoreEnabled = enable;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    class AuditorViewHolder extends RecyclerView.ViewHolder {
        AuditorViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface LoadMoreListener {
        boolean canLoadMore();
    }
}
