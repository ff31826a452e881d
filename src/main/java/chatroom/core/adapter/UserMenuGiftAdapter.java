/*
 * Shows gift choices as rows of icon, name and price, and turns a tap on a gift's icon into a
 * callback. bindView stores each row's gift on its icon under a tag key and registers the adapter
 * itself as the icon's click listener. onClick reads that tag back and passes the gift to the
 * OnGiftClickListener.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseListAdapter;

import gift.image.GiftImageLoader;
import gift.model.GiftProfile;

import java.util.ArrayList;

public class UserMenuGiftAdapter extends BaseListAdapter implements View.OnClickListener {

    private OnGiftClickListener listener;

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((GiftProfile) item, position, convertView, parent);
    }

    public UserMenuGiftAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    public View bindView(GiftProfile gift, int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so layout parameters from the item layout's
            // root are not applied.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_menu_gift, null);
            holder = new GiftViewHolder();
            holder.icon = (RecyclingImageView) convertView.findViewById(R.id.chat_room_gift_icon);
            holder.name = (TextView) convertView.findViewById(R.id.chat_room_gift_name);
            holder.coin = (TextView) convertView.findViewById(R.id.chat_room_gift_coin);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        GiftImageLoader.loadProductIcon(gift.getId(), holder.icon);
        holder.name.setText(gift.getName());
        // The price is followed directly by the coin label, so a price of 10 becomes "10" plus
        // that string.
        holder.coin.setText(String.valueOf(gift.getPrice()) + getString(R.string.common_coin));
        // Tagging on every bind keeps a recycled icon pointing at the gift it now shows, not the
        // one it held before.
        holder.icon.setTag(R.id.tag_user_menu_gift_product, gift);
        holder.icon.setOnClickListener(this);
        return convertView;
    }

    public void setListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Clicks are dropped when no listener is set or the icon carries no gift.
            GiftProfile product = (GiftProfile) v.getTag(R.id.tag_user_menu_gift_product);
            if (product != null) {
                listener.onGiftClick(product);
            }
        }
    }

    private static class GiftViewHolder {

        RecyclingImageView icon;
        TextView name;
        TextView coin;
    }

    public interface OnGiftClickListener {

        void onGiftClick(GiftProfile gift);
    }


}
