/*
 * Renders one grid cell per gift count, showing the gift's icon, its cached name and how many were
 * received. getView hands each item to fillView, which reuses a recycled cell through a tag-held
 * holder or inflates a new one. Names come from GiftCache and icons from GiftImageLoader. The text
 * colour depends on a flag fixed at construction.
 */
package gift.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseListAdapter;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.model.GiftCount;

import java.util.ArrayList;

/**
 * 礼物Gridview适配器
 */
public class GiftGridAdapter extends BaseListAdapter {
    /**
     * Chosen once in the constructor: true paints both labels white, false uses the kit's level-1
     * font colour, so every cell of one adapter shares one palette.
     */
    private boolean lightText;

    public GiftGridAdapter(Context context, boolean lightText) {
        super(context, new ArrayList<>());
        this.lightText = lightText;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Items are expected to be GiftCount; any other type fails this cast.
        GiftCount giftCount = (GiftCount) item;
        return fillView(giftCount, position, convertView, parent);
    }

    /**
     * Public so other views can fill a cell with the same layout and binding rules as this
     * adapter.
     */
    public View fillView(GiftCount giftCount, int position, View convertView, ViewGroup parent) {
        GiftGridHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the list attaches it; the holder is stored as the
            // view's tag so a recycled cell skips the findViewById lookups.
            convertView = getLayoutInflater().inflate(R.layout.item_gift_gridview, null);
            holder = new GiftGridHolder();
            holder.icon = (RecyclingImageView) convertView.findViewById(R.id.item_gift_icon);
            holder.countView = (TextView) convertView.findViewById(R.id.item_gift_total_count);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_gift_name);

            convertView.setTag(holder);
        } else {
            holder = (GiftGridHolder) convertView.getTag();
        }

        holder.countView.setText(String.valueOf(giftCount.getCount()));
        // Gives an empty name when GiftCache has not loaded this id.
        holder.nameView.setText(GiftCache.getGiftName(giftCount.getGiftId()));

        // A count of zero shows the fixed default gift icon instead of loading the gift's own
        // image.
        if (giftCount.getCount() == 0) {
            holder.icon.setImageResource(R.drawable.profile_default_gift_icon);
        } else {
            GiftImageLoader.loadGiftIcon(giftCount.getGiftId(), holder.icon);
        }

        if (lightText) {
            holder.countView.setTextColor(getContext().getResources().getColor(R.color.white));
            holder.nameView.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            holder.countView.setTextColor(getContext().getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
            holder.nameView.setTextColor(getContext().getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
        }

        return convertView;
    }

    private static class GiftGridHolder {
        RecyclingImageView icon;
        TextView countView;
        TextView nameView;
    }
}
