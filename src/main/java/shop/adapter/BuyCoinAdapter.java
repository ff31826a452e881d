/*
 * Lists coin packages for purchase. Each OrderItem becomes a row with its description, a price
 * button and any bonus coins granted by the discount config. The constructor reads the
 * first-purchase flag once, so the discounts shown depend on the flag at creation time. Tapping a
 * row's button passes that row's item to the OrderCallback given to setListener; until one is set,
 * taps do nothing.
 */
package shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.pengpeng.wxapi.WXAPI;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import common.config.CoinsDiscountConfig;
import common.config.table.ConfigTableManager;
import common.model2.CoinsDiscount;
import common.prefs.UserSettings;
import common.ui.BaseListAdapter;

import java.util.List;

import shop.order.OrderCallback;
import shop.order.OrderItem;

public class BuyCoinAdapter extends BaseListAdapter {
    private IWXAPI wxApi;
    private Context context;
    private OrderCallback listener;
    private CoinsDiscountConfig coinConfig;
    private boolean firstPurchase;

    public BuyCoinAdapter(Context context, List objects) {
        super(context, objects);
        this.context = context;
        wxApi = WXAPI.getInstance();
        coinConfig = ConfigTableManager.getTable(CoinsDiscountConfig.class);
        // Only the values 0 and 1 are mapped; any other value leaves firstPurchase at its default
        // of false.
        int first = UserSettings.getHasFirstBuy();
        AppLogger.d("BuyCoinfirst================" + first);
        if (first == 0) {
            firstPurchase = false;
        } else if (first == 1) {
            firstPurchase = true;
        }
    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        return getCoinView((shop.order.OrderItem) object, position, convertView, parent);
    }

    public View getCoinView(final OrderItem item, int position, View convertView, ViewGroup parent) {
        if (item == null) {
            return null;
        }

        View view;
        BuyCoinHolder holder;

        if (convertView == null) {
            // Inflating against parent with attachToRoot false lets the row keep the layout params
            // from its XML without being added to the list here.
            view = getLayoutInflater().inflate(R.layout.item_coin_list, parent, false);
            holder = new BuyCoinHolder();
            holder.coinTextView = (TextView) view.findViewById(R.id.buy_coin_coin_text);
            holder.buyButton = (TextView) view.findViewById(R.id.buy_coin_btn);
            holder.phonePayIcon = (ImageView) view.findViewById(R.id.buy_coin_phone_pay);
            holder.discountView = (TextView) view.findViewById(R.id.buy_coins_discount);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BuyCoinHolder) view.getTag();
        }
        holder.coinTextView.setText(item.getProductDesc());
        // The price is cut to an int and given a fixed ".00" suffix, so 6.5 shows as ￥6.00.
        holder.buyButton.setText("￥" + (int) item.getPrice() + ".00");
        // A new listener is set on every bind, so a recycled row's button orders the item it now
        // shows, not the one it was first built for.
        holder.buyButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onOrder(item);
                }
            }
        });

        // The discount is chosen by the first-purchase flag and the whole-number price. When none
        // applies, the text is cleared so a recycled row does not keep an earlier row's bonus.
        CoinsDiscount coinsDiscount = coinConfig.getActiveDiscount(firstPurchase, (int) item.getPrice());
        if (coinsDiscount != null) {
            int addCoin = coinsDiscount.getCoins();
            holder.discountView.setText(getContext().getString(R.string.shop_gold_add_coin, addCoin));
        } else {
            holder.discountView.setText("");
        }

        updateBackground(view, position);
        return view;
    }

    public void setListener(OrderCallback listener) {
        this.listener = listener;
    }

    /**
     * A single row gets the single background. Otherwise the first row gets top, the last gets
     * bottom and the rest get middle, so three rows show top, mid, bottom.
     */
    private void updateBackground(View view, int position) {
        if (getCount() == 1 && position == 0) {
            view.setBackgroundResource(R.drawable.common_option_single_bg_normal);
        } else if (getCount() > 1) {
            if (position == 0) {
                view.setBackgroundResource(R.drawable.common_icon_option_top_bg_normal);
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            } else {
                view.setBackgroundResource(R.drawable.common_icon_option_mid_bg_normal);
            }
        }
    }

    private static class BuyCoinHolder {
        TextView coinTextView;
        TextView buyButton;
        ImageView phonePayIcon;
        TextView discountView;
    }

}
