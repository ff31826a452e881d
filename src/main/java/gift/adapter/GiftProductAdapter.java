/*
 * Binds GiftProfile products into grid cells with an icon, name, price and selected background.
 * The adapter holds a single selected product that setSelectedProduct toggles, and each bind
 * compares the item against it with equals. Cell views are reused through a ViewHolder that skips
 * reloading an icon already bound to the same product id.
 */
package gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseListAdapter;

import gift.image.GiftImageLoader;
import gift.model.GiftProfile;

import java.util.ArrayList;

/**
 * 商品显示适配器
 */
public class GiftProductAdapter extends BaseListAdapter {

    private GiftProfile selectedProduct;
    private ImageOptions imageOptions;


    public GiftProductAdapter(Context context) {
        super(context, new ArrayList<>());
        // Only a failure drawable is set here, so no loading placeholder is configured.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnFail(R.drawable.send_gift_loading_gift_icon);
        imageOptions = builder.build();
    }

    /**
     * Toggles the selection: passing the already selected product clears it, any other product
     * replaces it, and null clears it. Cells redraw only after the adapter is notified.
     */
    public void setSelectedProduct(GiftProfile product) {
        if (product != null && product.equals(selectedProduct)) {
            selectedProduct = null;
        } else {
            selectedProduct = product;
        }
    }

    public GiftProfile getSelectedProduct() {
        return selectedProduct;
    }

    @Override
    public View getView(Object object, int position, View view, ViewGroup parent) {
        return bindProductView((GiftProfile) object, position, view, parent);
    }

    public View bindProductView(GiftProfile item, int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_send_gift_grid, null);
            holder = new ViewHolder();
            holder.background = view.findViewById(R.id.send_gift_bg);
            holder.icon = (RecyclingImageView) view.findViewById(R.id.send_gift_icon);
            holder.nameText = (TextView) view.findViewById(R.id.send_gift_name);
            holder.priceText = (TextView) view.findViewById(R.id.send_gift_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Skips a new load when a recycled cell already shows this product id.
        if (holder.boundId != item.getId()) {
            GiftImageLoader.loadProductIcon(item.getId(), holder.icon, imageOptions);
        }
        holder.boundId = item.getId();
        holder.nameText.setText(item.getName());
        holder.priceText.setText(String.valueOf(item.getPrice()));
        // Uses GiftProfile.equals, so the selected state follows that class's equality.
        holder.background.setSelected(item.equals(selectedProduct));

        return view;
    }

    private static class ViewHolder {
        View background;
        RecyclingImageView icon;
        TextView nameText;
        TextView priceText;
        int boundId;
    }
}
