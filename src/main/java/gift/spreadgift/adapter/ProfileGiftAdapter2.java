/*
 * Shows a list of gifts as an icon plus a name and highlights one selected position. Each bind
 * first sets the row to its dimmed state. Then, for the selected position only, it restores full
 * opacity and the primary text color, so a recycled row never keeps an old highlight.
 * setSelectedPosition only stores the index, and the list must be redrawn before the change shows.
 */
package gift.spreadgift.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseListAdapter;

import gift.image.GiftImageLoader;
import gift.model.GiftInfo;

import java.util.List;

public class ProfileGiftAdapter2 extends BaseListAdapter {

    /**
     * Alpha for unselected icons on the 0 to 255 scale, about 16 percent opacity.
     */
    private static int unselectedAlpha = 40;

    /**
     * Defaults to the first row.
     */
    private int selectedPosition = 0;
    private Context context;

    public ProfileGiftAdapter2(Context context, List items) {
        super(context, items);
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public View bindView(GiftInfo data, int position, View convertView, ViewGroup parent) {
        ProfileGiftHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_profile_gift_alt, null);
            holder = new ProfileGiftHolder();
            holder.icon = (RecyclingImageView) convertView.findViewById(R.id.icon_item_gift);
            holder.countText = (TextView) convertView.findViewById(R.id.text_item_gift_count);
            convertView.setTag(holder);
        } else {
            holder = (ProfileGiftHolder) convertView.getTag();
        }
        // The view named countText holds the gift's name here.
        holder.countText.setText(data.getName());
        GiftImageLoader.loadGiftIcon(data.getId(), holder.icon);
        holder.icon.setAlpha(unselectedAlpha);
        holder.countText.setTextColor(getContext().getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color));

        // Example: with selectedPosition 2, row 2 shows at alpha 255 with the primary color, and
        // rows 0, 1 and 3 stay at 40.
        if(position == selectedPosition){
            holder.icon.setAlpha(255);
            holder.countText.setTextColor(getContext().getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
        }


        return convertView;
    }

    @Override
    public View getView(Object o, int i, View view, ViewGroup viewGroup) {
        return bindView((GiftInfo) o,i,view,viewGroup);
    }

    private static class ProfileGiftHolder {
        RecyclingImageView icon;
        TextView countText;
    }
}
