/*
 * Shows a profile's received gifts, one GiftCount per cell, with an icon and a text line. getView
 * casts the item and calls bindGiftView, which reuses a GiftItemHolder stored on the view tag.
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
 * 详情页-礼物列表适配器
 */
public class ProfileGiftAdapter extends BaseListAdapter {

    public ProfileGiftAdapter(Context context) {
        super(context, new ArrayList<GiftCount>());
    }

    @Override
    public View getView(Object t, int position, View convertView, ViewGroup parent) {
        return bindGiftView((GiftCount)t,position,convertView,parent);
    }

    /**
     * Both views are set on every call, so recycled cells never keep the previous gift.
     */
    public View bindGiftView(GiftCount giftCount, int position, View convertView, ViewGroup parent) {
        GiftItemHolder holder = null;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_profile_gift, null);
            holder = new GiftItemHolder();
            holder.giftIcon = (RecyclingImageView) convertView.findViewById(R.id.icon_item_gift);
            holder.giftCountText = (TextView) convertView.findViewById(R.id.text_item_gift_count);
            convertView.setTag(holder);
        } else {
            holder = (GiftItemHolder) convertView.getTag();
        }
        // A count of 0 shows the gift's name with a default icon. Any other count shows the number
        // with the gift's own icon: for example, count 3 shows "3".
        if (giftCount.getCount() == 0) {
            holder.giftCountText.setText(GiftCache.getGiftName(giftCount.getGiftId()));
            holder.giftIcon.setImageResource(R.drawable.profile_default_gift_icon);
        } else {
            holder.giftCountText.setText(String.valueOf(giftCount.getCount()));
            GiftImageLoader.loadGiftIcon(giftCount.getGiftId(), holder.giftIcon);
        }
        return convertView;
    }

    private static class GiftItemHolder {
        RecyclingImageView giftIcon;
        TextView giftCountText;
    }
}
