/*
 * Lists stickers in a RecyclerView with two cell types: type 0 for null or isNone items, and type
 * 1 for stickers with data. Selection lives on the Sticker objects themselves. Binding copies the
 * selected flag onto each cell and records its position in selectedPosition. Clicking the none
 * cell, or a sticker whose zip is already downloaded, goes through selectItem. That moves the
 * flag, calls the listener and redraws everything. Clicking a sticker that is not yet downloaded
 * instead shows progress and asks StickersManager to download it, without selecting it.
 */
package chatroom.stickers.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chatroom.stickers.manager.StickersManager;
import chatroom.stickers.model.Sticker;
import chatroom.stickers.widget.StickersView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class StickersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Sticker> items;
    /**
     * Starts at 0, so if no bound item is flagged as selected, a click on position 0 returns early
     * in selectItem and does not fire the listener.
     */
    private int selectedPosition = 0;

    private final LayoutInflater inflater;
    private ItemClickListener listener;

    private ImageOptions imageOptions;

    public StickersAdapter() {
        items = new ArrayList<>();
        inflater = LayoutInflater.from(AppUtils.getContext());

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        imageOptions = builder.build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_stickers_data, parent, false);
            return new DataViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_stickers_none, parent, false);
            return new NoneViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoneViewHolder) {
            bindNoneItem((NoneViewHolder) holder, position);
        } else if (holder instanceof DataViewHolder) {
            bindDataItem((DataViewHolder) holder, position);
        }
    }

    private void bindDataItem(DataViewHolder holder, int position) {
        // A null item is given type 0 and reaches bindNoneItem, which skips it, so that cell gets
        // no click listener.
        Sticker item = items.get(position);
        if (item != null) {
            if (item.isSelected()) {
                selectedPosition = position;
                holder.root.setSelected(true);
            } else {
                holder.root.setSelected(false);
            }

            // The not-downloaded marker depends on whether the zip exists, while the badge below
            // depends on the item's isNeedDownload flag, and the two are set independently.
            if (StickersManager.isStickerZipDownloaded(item.getId())) {
                holder.stickersView.hideNoneDownload();
            } else {
                holder.stickersView.showNoneDownload();
            }

            // The lambda captures the position at bind time. That stays correct because every
            // change redraws the whole list.
            holder.root.setOnClickListener(view -> onDataItemClicked(item, position, holder, view));

            if (item.isNeedDownload()) {
                holder.stickersView.showNewBadge();
            } else {
                holder.stickersView.hideNewBadge();
            }

            StickersManager.loadStickerIcon(holder.stickersView.getIconView(), item.getId(), imageOptions);
        }
    }

    private void onDataItemClicked(Sticker item, int position, DataViewHolder holder, View view) {
        if (StickersManager.isStickerZipDownloaded(item.getId())) {
            selectItem(position, item);
        } else {
            // A cell already downloading ignores further clicks, so one cell never starts a second
            // download.
            if (holder.stickersView.isDownloading()) return;
            holder.stickersView.hideNoneDownload();
            holder.stickersView.showProgress();
            // The cell is tagged with the sticker id, and that tag stays after the download.
            holder.stickersView.setTag(item.getId());
            StickersManager.downloadStickerZip(item.getId());
        }
    }

    private void bindNoneItem(NoneViewHolder holder, int position) {
        Sticker item = items.get(position);
        if (item != null) {
            if (item.isSelected()) {
                selectedPosition = position;
                holder.root.setSelected(true);
            } else {
                holder.root.setSelected(false);
            }

            holder.root.setOnClickListener(view -> onNoneItemClicked(position, item, view));
        }
    }

    private void onNoneItemClicked(int position, Sticker item, View view) {
        selectItem(position, item);
    }

    private void selectItem(int position, Sticker item) {
        // Clicking the already selected position does nothing, and the listener is not called
        // again.
        if (selectedPosition == position) return;

        // The range check guards against a selectedPosition left over from a longer list that
        // setItems has since replaced.
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            Sticker oldItem = items.get(selectedPosition);
            if (oldItem != null) {
                oldItem.setSelected(false);
            }
        }

        // The listener is called only for a non-null item inside the list. For example, with
        // position 2 selected, clicking 5 clears item 2's flag, sets item 5's flag, calls the
        // listener with item 5, redraws and stores 5.
        if (item != null && position >= 0 && position < getItemCount()) {
            item.setSelected(true);
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        // A full redraw is needed because two cells change their selected state. Rebinding also
        // sets selectedPosition again from the flags.
        notifyDataSetChanged();
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Sticker item = items.get(position);
        if (item == null || item.isNone()) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setItems(List<Sticker> itemList) {
        // A null or empty list is ignored, so the previous items stay on screen rather than the
        // grid being cleared.
        if (itemList == null || itemList.size() <= 0) return;
        items.clear();
        // The adapter's list is separate from the caller's, but the Sticker objects are shared, so
        // selection flags set here show up on the caller's objects.
        for (Sticker sticker : itemList) {
            items.add(sticker);
        }
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(Sticker item);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public static class NoneViewHolder extends RecyclerView.ViewHolder {
        public ImageView noneImage;
        public View root;

        public NoneViewHolder(View itemView) {
            super(itemView);
            noneImage = (ImageView) itemView.findViewById(R.id.stickers_none);
            root = itemView.findViewById(R.id.stickers_root);
        }
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {
        public StickersView stickersView;
        public View root;

        public DataViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.stickers_root);
            stickersView = (StickersView) itemView.findViewById(R.id.stickers_view);
        }
    }
}
