/*
 * Binds pay-history records to list rows. getView casts each item to a PayRecord and passes it to
 * getHistoryView, which reuses or inflates a row, fills in the reason, message and signed amount,
 * and then sets the row background from its position. The holder kept in the view tag lets
 * recycled rows skip the findViewById lookups.
 */
package shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.config.TradeReasonConfig;
import common.config.table.ConfigTableManager;
import common.ui.BaseListAdapter;

import java.util.List;

/**
 * 彭币历史适配器
 */
public class BeanHistoryAdapter extends BaseListAdapter {
    public BeanHistoryAdapter(Context context, List objects) {
        super(context, objects);
    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        return getHistoryView((shop.order.PayRecord) object, position, convertView, parent);
    }

    public View getHistoryView(shop.order.PayRecord payRecord, int position, View convertView, ViewGroup parent) {
        // A null record produces a null row rather than an exception, so callers of getView must
        // accept a null view.
        if (payRecord == null)
            return null;

        View v = null;
        BeanHistoryHolder holder = null;
        // A row is inflated only when the list offers no recycled view; the holder is stored as
        // the tag so the else branch can recover it.
        if (convertView == null) {
            v = getLayoutInflater().inflate(R.layout.item_bean_history, null);
            holder = new BeanHistoryHolder();
            holder.reasonView = (TextView) v.findViewById(R.id.bean_reason);
            holder.dateView = (TextView) v.findViewById(R.id.bean_date);
            holder.countView = (TextView) v.findViewById(R.id.bean_count);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (BeanHistoryHolder) v.getTag();
        }

        holder.dateView.setText(payRecord.getMessage());
        // The reason text is looked up in the trade-reason config table by the record's pay
        // channel.
        String result = ConfigTableManager.getTable(TradeReasonConfig.class).getReason(payRecord.getPayChannel());
        holder.reasonView.setText(result);

        // The sign only picks the colour and the prefix. The number is the absolute value cut to
        // an int, so -12.7 shows as the minus symbol followed by 12. Zero is treated as a gain.
        if (payRecord.getAmount() < 0) {
            holder.countView.setTextColor(getContext().getResources().getColor(R.color.trade_text_red));
            holder.countView.setText(getContext().getString(R.string.shop_symbol_minus)
                    + (int) Math.abs(payRecord.getAmount()));
        } else {
            holder.countView.setTextColor(getContext().getResources().getColor(R.color.trade_text_green));
            holder.countView.setText(getContext().getString(R.string.shop_symbol_add)
                    + (int) Math.abs(payRecord.getAmount()));
        }

        updateBackground(v, position);
        return v;
    }

    /**
     * A one-row list gets the single-row background; with more rows, every position gets the
     * bottom-row drawable.
     */
    private void updateBackground(View view, int position) {
        if (getCount() == 1 && position == 0) {
            view.setBackgroundResource(R.drawable.common_option_single_bg_normal);
        } else if (getCount() > 1) {
            if (position == 0) {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            } else {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            }
        }
    }

    private static class BeanHistoryHolder {
        TextView reasonView;
        TextView dateView;
        TextView countView;
    }
}
