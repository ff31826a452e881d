/*
 * Lists giftable flowers by gift id. Each cell looks up the gift in GiftCache for its icon, name
 * and price, masks gifts that cost more than the current user's coins, and marks the selected
 * position. A tap on an affordable gift, with a listener set, moves the selection, reports the
 * gift and redraws the list.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseListAdapter;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.model.GiftProfile;

/**
 * 点赞送花的列表适配器
 */
public class ThumbUpFlowerAdapter extends BaseListAdapter {

    public interface OnFlowerSelectedListener {
        void onSelected(GiftProfile profile);
    }

    /**
     * Index of the highlighted cell. It starts at 0, so the first cell shows as selected before
     * any tap.
     */
    private int selectedPosition = 0;
    private OnFlowerSelectedListener listener;

    public ThumbUpFlowerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Items are gift ids boxed as Integer.
        return bindView((Integer) item, position, convertView, parent);
    }


    public void setOnSelectedListener(OnFlowerSelectedListener listener) {
        this.listener = listener;
    }

    public View bindView(Integer item, int position, View convertView, ViewGroup parent) {
        View convertViewActual = convertView;
        FlowerItemHolder holder;
        if (convertViewActual == null) {
            convertViewActual = getLayoutInflater().inflate(R.layout.item_chat_room_thumb_up_flower, parent, false);
            holder = new FlowerItemHolder();
            holder.flowerIcon = (RecyclingImageView) convertViewActual.findViewById(R.id.flower);
            holder.selectedBg = (ImageView) convertViewActual.findViewById(R.id.selected_bg);
            holder.selectedIcon = (ImageView) convertViewActual.findViewById(R.id.selected);
            holder.nameView = (TextView) convertViewActual.findViewById(R.id.flower_name);
            holder.coinView = (TextView) convertViewActual.findViewById(R.id.flower_coin);
            holder.disableBg = (ImageView) convertViewActual.findViewById(R.id.flower_disable_bg);
            convertViewActual.setTag(holder);
        } else {
            holder = (FlowerItemHolder) convertViewActual.getTag();
        }

        final GiftProfile profile = GiftCache.getProp(item);
        // When the id is not in the cache, the cell's icon, name, price and mask are left as they
        // were, and taps on it are ignored because onFlowerClick receives a null profile.
        if (profile != null) {
            GiftImageLoader.loadProductIcon(item, holder.flowerIcon);
            holder.nameView.setText(profile.getName());
            holder.coinView.setText(String.valueOf(profile.getPrice()));
            // A gift costing exactly the user's coin total stays enabled: price 10 is clickable
            // with 10 coins and masked with 9.
            if (profile.getPrice() > MasterManager.getMaster().getTotalCoinCount()) {
                holder.disableBg.setVisibility(View.VISIBLE);
            } else {
                holder.disableBg.setVisibility(View.GONE);
            }
        }

        if (position == selectedPosition) {
            holder.selectedBg.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBg.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // The listener captures this bind's profile and position, so a recycled cell reports its
        // current item.
        convertViewActual.setOnClickListener(v -> onFlowerClick(profile, position, v));

        return convertViewActual;
    }

    private void onFlowerClick(GiftProfile profile, int position, View v) {
        // Repeats the mask's affordability test at tap time, against the coin count at that
        // moment.
        if (profile != null && profile.getPrice() <= MasterManager.getMaster().getTotalCoinCount()) {
            if (null != listener) {
                // Selection moves only when a listener is set, and the listener runs before the
                // redraw.
                selectedPosition = position;
                listener.onSelected(profile);
                notifyDataSetChanged();
            }
        }
    }

    private static class FlowerItemHolder {
        RecyclingImageView flowerIcon;
        ImageView selectedBg;
        ImageView selectedIcon;
        TextView nameView;
        TextView coinView;
        ImageView disableBg;
    }

}
