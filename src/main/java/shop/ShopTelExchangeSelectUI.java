/*
 * Shows the phone-credit products from ShopGoodsManager in a sorted list, together with the
 * master's current gold bean balance. onInitView fetches products only when the cached list is
 * empty and the network is up. It then binds the adapter and registers for message 40090003, which
 * redraws the balance. Tapping a product compares its price with the balance and either shows a
 * toast or opens ShopTelExchangeUI for that product.
 */
package shop;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shop.adapter.TelSelectAdapter;
import shop.order.ProductItem;
import shop.order.VoidCallback;
import shop.wallet.ShopGoodsManager;

/**
 * 话费兑换
 */
public class ShopTelExchangeSelectUI extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView list;
    private TextView beansCountView;

    private List<ProductItem> products = new ArrayList<>(0);

    private TelSelectAdapter adapter;

    /**
     * These are the ids registered in onInitView, and handleMessage reacts to the same id.
     */
    private int[] messageIds = new int[]{40090003};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40090003:
                updateBeansCount();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_tel_exchange_select);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.shop_exchange_tel_charge);

        list = (ListView) findViewById(R.id.tel_exchange_list);
        beansCountView = (TextView) findViewById(R.id.shop_tel_beans_count);
        // When loading is needed, requestProducts only notifies the adapter once loading is done
        // and does not rebind a new list here.
        products = ShopGoodsManager.getCoinGoods();
        if (products.size() == 0 && NetworkHelper.isAvailable(getContext())) {
            requestProducts();
        }
        // Sorts in place using ProductItem's natural ordering, and an empty list is left as it is.
        Collections.sort(products);
        adapter = new TelSelectAdapter(this, products);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        updateBeansCount();
        registerMessages(messageIds);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only clicks coming from the product list are handled.
        if (parent.getId() == R.id.tel_exchange_list) {
            ProductItem item = (ProductItem) parent.getAdapter().getItem(position);
            // Both values are cast to int before the comparison, so any fraction is dropped. A
            // price of 1000 against a balance of 999 shows the not-enough toast, while equal
            // values open the exchange screen.
            if ((int) item.getPrice() > (int) MasterManager.getMaster().getGoldBeanCount()) {
                showToast(R.string.shop_exchange_bean_not_enough_tip);
            } else {
                ShopTelExchangeUI.launch(getContext(), item);
            }
        }
    }

    private void requestProducts() {
        // The callback only notifies the adapter, so the list is not sorted again after loading.
        ShopGoodsManager.loadGoods(new VoidCallback() {
            @Override
            public void onDone() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the text as prefix, then the formatted count, then the unit, and colors part of it
     * with 0xfff23a4b.
     */
    private void updateBeansCount() {
        String prefix = getString(R.string.shop_beans_count);
        String unit = getString(R.string.shop_gold_beans);
        String count = ShopGoodsManager.addThousandsSeparators(String.valueOf(MasterManager.getMaster().getGoldBeanCount()));
        String s = prefix + count + unit;
        SpannableStringBuilder b = new SpannableStringBuilder(s);
        // The start offset is fixed at 6 whatever the prefix's actual length. With a formatted
        // count of 5 characters, the span covers index 6 up to index 12, exclusive.
        b.setSpan(new ForegroundColorSpan(0xfff23a4b), 6, count.length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        beansCountView.setText(b);
    }
}
