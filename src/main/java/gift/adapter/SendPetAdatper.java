/*
 * Shows PetRankInfo items as grid cells for choosing a pet to send, with at most one pet selected
 * at a time. setSelectedPet toggles the selection and getSelectedPet reads it back. bindPetItem
 * marks the cell whose item equals the selection by setting its background selected.
 * setSelectedPet does not refresh any views, so the highlight changes only when cells are bound
 * again.
 */
package gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;

import java.util.ArrayList;

import pet.manager.PetResManager;
import pet.model.PetRankInfo;

/**
 * 送宠列表适配器
 */

public class SendPetAdatper extends BaseListAdapter {
    private ImageOptions imageOptions;
    /**
     * Holds 20 in dp until the constructor converts it to pixels. After that it is used as equal
     * padding on all four sides of each cell.
     */
    private int itemPadding = 20;
    private PetRankInfo selectedPet;

    public SendPetAdatper(Context context) {
        super(context, new ArrayList<PetRankInfo>());
        // Cell images are not rounded and fall back to the default pet drawable if loading fails.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnFail(R.drawable.icon_pet_give_default);
        imageOptions = builder.build();
        itemPadding = ViewHelper.dp2px(AppUtils.getContext(), itemPadding);
    }

    public void setSelectedPet(PetRankInfo selectedPet) {
        // Selecting the pet that is already selected, compared with equals, clears the selection.
        // Any other pet, or null, replaces it.
        if (selectedPet != null && selectedPet.equals(this.selectedPet)) {
            this.selectedPet = null;
        } else {
            this.selectedPet = selectedPet;
        }
    }

    public PetRankInfo getSelectedPet() {
        return selectedPet;
    }

    @Override
    public View getView(Object t, int position, View convertView, ViewGroup parent) {
        return bindPetView((PetRankInfo) t, position, convertView, parent);
    }

    /**
     * A new cell is inflated only when there is no view to reuse. The holder is kept as the view's
     * tag.
     */
    public View bindPetView(PetRankInfo pet, int position, View convertView, ViewGroup parent) {
        PetGiftHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_send_gift_grid, null);
            holder = new PetGiftHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PetGiftHolder) convertView.getTag();
        }
        bindPetItem(holder, pet);
        return convertView;
    }

    private void bindPetItem(PetGiftHolder holder, PetRankInfo item) {
        // A null item leaves the reused cell exactly as it was last bound.
        if (item == null) {
            return;
        }
        // The default image and scale type are reset before the load starts, so a recycled cell
        // does not show the previous pet while the new image loads.
        holder.giftIcon.setImageResource(R.drawable.icon_pet_give_default);
        holder.giftIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The image is loaded from the item's title value using the non-rounded options.
        PetResManager.showImageUrl(holder.giftIcon, item.getTitle(), imageOptions);
        holder.nameText.setText(item.getName());
        holder.priceText.setText(String.valueOf(item.getScore()));
        // The background's selected state drives the highlight, and the padding is reapplied on
        // every bind.
        holder.background.setSelected(item.equals(selectedPet));
        holder.background.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
    }

    private static class PetGiftHolder {
        public View background;
        public RecyclingImageView giftIcon;
        public TextView nameText;
        public TextView priceText;

        public PetGiftHolder(View view) {
            background = view.findViewById(R.id.send_gift_bg);
            giftIcon = (RecyclingImageView) view.findViewById(R.id.send_gift_icon);
            nameText = (TextView) view.findViewById(R.id.send_gift_name);
            priceText = (TextView) view.findViewById(R.id.send_gift_price);
        }
    }
}
