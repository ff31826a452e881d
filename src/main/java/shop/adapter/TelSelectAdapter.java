/*
 * Lists tele-fare products for selection. Each ProductItem becomes a row showing its title with
 * the tele-fare label in a fixed dark colour, and its price cut to an int with the gold-beans
 * label. Both labels are read from resources once in the constructor and reused for every row. No
 * position-based background is set.
 */
package shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;

import java.util.List;

import shop.order.ProductItem;

/**
 * 话费产品选择适配器
 */
public class TelSelectAdapter extends BaseListAdapter {

    private String teleFareLabel, beansLabel;

    public TelSelectAdapter(Context context, List objects) {
        super(context, objects);
        // 有缓存的标签值
        teleFareLabel = context.getString(R.string.shop_tele_fare);
        beansLabel = context.getString(R.string.shop_gold_beans);

    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        return getTelView((shop.order.ProductItem) object, position, convertView, parent);
    }

    public View getTelView(ProductItem productItem, int position, View convertView, ViewGroup parent) {
        if (productItem == null) {
            // A null product produces a null row rather than an exception.
            return null;
        }

        View view = null;
        TelSelectHolder holder = null;
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_tel_select, null);
            holder = new TelSelectHolder();
            holder.nameView = (TextView) view.findViewById(R.id.item_tel_select_text_name);
            holder.priceView = (TextView) view.findViewById(R.id.item_tel_select_price);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TelSelectHolder) view.getTag();
        }
        // The colour is set on every bind, so recycled rows always show the same dark text.
        holder.nameView.setText(productItem.getTitle() + teleFareLabel);
        holder.nameView.setTextColor(Color.parseColor("#323232"));
        // A price of 30.0 shows as "30" followed by the beans label; any fraction is dropped.
        holder.priceView.setText((int) productItem.getPrice() + beansLabel);

        return view;
    }

    private class TelSelectHolder {
        TextView nameView;
        TextView priceView;
    }
}
