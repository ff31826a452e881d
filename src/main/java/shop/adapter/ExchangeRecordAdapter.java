/*
 * Shows exchange-history entries as rows. Each GoodInfo has its image loaded through
 * ShopGoodsManager with the supplied Handler, plus a name with a unit label chosen by goods type,
 * the trade id, the insert date and a thousands-separated price. unitLabel is an adapter field
 * overwritten on every bind, so it holds only the label of the row bound last.
 */
package shop.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.DateUtil;

import common.ui.BaseListAdapter;

import java.util.Date;
import java.util.List;

import shop.order.GoodInfo;
import shop.wallet.ShopGoodsManager;

/**
 * 兑换历史记录适配器
 */
@Deprecated
public class ExchangeRecordAdapter extends BaseListAdapter {

    /**
     * Passed to ShopGoodsManager.loadGoodsImage for each row's image.
     */
    private Handler handler;

    final int typeTeleFare = 1;
    final int typeQb = 2;
    final int typeGoldCoin = 3;
    final int typeGoldBeans = 4;
    String unitLabel = "";

    public ExchangeRecordAdapter(Context context, List<GoodInfo> objects, Handler handler) {
        super(context, objects);
        this.handler = handler;
    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        return getExchangeView((GoodInfo) object, position, convertView, parent);
    }

    public View getExchangeView(GoodInfo goodInfo, int position, View convertView, ViewGroup parent) {
        if (goodInfo == null) {
            // A null entry produces a null row, so callers of getView must accept a null view.
            return null;
        }

        View view = null;
        ExchangeRecordHolder holder = null;
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.ui_shop_exchange_record_item, null);
            holder = new ExchangeRecordHolder();
            holder.itemImage = (ImageView) view.findViewById(R.id.item_image);
            holder.descriptionView = (TextView) view.findViewById(R.id.shop_description);
            holder.orderIdView = (TextView) view.findViewById(R.id.order_id);
            holder.dateView = (TextView) view.findViewById(R.id.shop_record_date);
            holder.priceView = (TextView) view.findViewById(R.id.shop_record_price);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ExchangeRecordHolder) view.getTag();
        }
        // The image is requested on every bind, including recycled rows, so the ImageView is
        // pointed at the current goods before its text is filled in.
        ShopGoodsManager.loadGoodsImage(holder.itemImage, goodInfo, handler);
        // Types 1, 2 and 3 map to the tele-fare, Q-coin and gold-coin labels. Any other type, 4
        // included, gets an empty label, so the name shows alone.
        switch (goodInfo.getGoodType()) {
        case 1:
            unitLabel = getString(R.string.shop_tele_fare);
            break;
        case 2:
            unitLabel = getString(R.string.shop_qb);
            break;
        case 3:
            unitLabel = getString(R.string.shop_gold_coin);
            break;
        default:
            unitLabel = "";
            break;
        }

        holder.descriptionView.setText(goodInfo.getGoodName() + unitLabel);// 需要显示单位

        holder.orderIdView.setText(getString(R.string.shop_order_id) + goodInfo.getTradeId());
        // The insert time is in seconds; multiplying by 1000L makes the arithmetic long and gives
        // the milliseconds that Date expects.
        Date dt = new Date(goodInfo.getInsertDt() * 1000L);
        holder.dateView.setText("" + DateUtil.parseString(dt, "yyyy-MM-dd"));
        // The int cast below drops any fraction, so a price of 1234.9 becomes "1234" before
        // ShopGoodsManager adds separators.
        double price = (10 * goodInfo.getGoodPrice().doubleValue()) / 10;
        String priceString = ShopGoodsManager.addThousandsSeparators(String.valueOf((int) price));
        holder.priceView.setText(getString(R.string.shop_price_symbol) + priceString + getString(R.string.shop_gold_beans));

        updateBackground(view, position);
        return view;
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

    private static class ExchangeRecordHolder {
        ImageView itemImage;
        TextView descriptionView;
        TextView orderIdView;
        TextView dateView;
        TextView priceView;
    }

}
