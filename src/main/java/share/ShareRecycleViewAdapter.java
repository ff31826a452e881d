/*
 * Wraps a RecyclerView as a single horizontal row of share entries, each a fixed-width cell with
 * an icon and a label. Items can be added before or after setRecyclerView, because the inner
 * ItemAdapter reads the shared items list directly. It binds cells, stores each cell's position as
 * its tag, and reports taps to the ItemClickListener with that position and item.
 */
package share;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import share.item.ExtendedShareItem;
import share.item.ShareItem;

public class ShareRecycleViewAdapter {
    private RecyclerView recyclerView;
    private ItemAdapter itemAdapter;
    private Context context;
    private List<ShareItem> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ShareRecycleViewAdapter(Context context) {
        this.context = context;
        // Each cell is 70 dp wide unless an extended item sets its own width.
        itemWidth = ViewHelper.dp2px(context, 70.0F);
    }

    public List<ShareItem> getItems() {
        return items;
    }

    public void setRecyclerView(RecyclerView recycler) {
        recyclerView = recycler;
        // A new inner adapter is made on every call, dropping any click listener set before, so
        // setItemClickListener must follow this call.
        itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        itemAdapter.notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        // Before setRecyclerView there is no inner adapter, and the listener is silently dropped.
        if (itemAdapter != null) {
            itemAdapter.setClickListener(clickListener);
        }
    }

    public void addItems(List<ShareItem> list) {
        // Items are appended, never replaced, so adding the same list twice shows each entry
        // twice; null entries are skipped.
        for (ShareItem item : list) {
            if (item == null) {
                continue;
            }
            items.add(item);
        }
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    public interface ItemClickListener {
        void onItemClick(int i, ShareItem item);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;

        public ItemViewHolder(View v) {
            super(v);
            v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            iconView = (ImageView) v.findViewById(R.id.share_icon);
            nameView = (TextView) v.findViewById(R.id.share_name);
        }
    }

    class ItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private ItemClickListener clickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup ViewGroup, int i) {
            return createItemView(ViewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((ItemViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ItemViewHolder createItemView(ViewGroup parent, int type) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_share_grid, parent, false);
            ItemViewHolder holder = new ItemViewHolder(v);
            v.setOnClickListener(this);
            return holder;
        }

        public void bindItem(ItemViewHolder item, int position) {
            ShareItem shareItem = items.get(position);
            // getChannel is used as a drawable resource id for the icon.
            item.iconView.setImageResource(shareItem.getChannel());
            item.nameView.setText(shareItem.getTitle());
            // The position tag is what onClick reads back to find the item.
            item.itemView.setTag(position);
            if (shareItem instanceof ExtendedShareItem) {
                ExtendedShareItem ownShareItem = (ExtendedShareItem) shareItem;
                // A width of 0 or more makes the icon square at that many pixels; a negative width
                // keeps the layout size.
                if (ownShareItem.getWidth() >= 0) {
                    item.iconView.getLayoutParams().width = ownShareItem.getWidth();
                    item.iconView.getLayoutParams().height = ownShareItem.getWidth();
                }
                // Scale is treated as dp for the whole cell width. Any value from -2 upward
                // passes, so only values below -2 keep the 70 dp default.
                if (ownShareItem.getScale() >= ViewGroup.LayoutParams.WRAP_CONTENT) {
                    item.itemView.getLayoutParams().width = ViewHelper.dp2px(context, ownShareItem.getScale());
                }
                if (ownShareItem.getHeight() >= 0) {
                    item.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((ExtendedShareItem) shareItem).getHeight());
                }
                // Extended items always get a label colour from getMaxCount and show the label
                // only when enabled.
                item.nameView.setTextColor(ownShareItem.getMaxCount());
                item.nameView.setVisibility(ownShareItem.isEnabled() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The tag set in bindItem gives the index into the current items list.
                int position = (int) v.getTag();
                clickListener.onItemClick(position, items.get(position));
            }
        }

        public void setClickListener(ItemClickListener listener) {
            clickListener = listener;
        }
    }

}
