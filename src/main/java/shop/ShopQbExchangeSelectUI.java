/*
 * Lists bonus goods sorted in natural order alongside the user's gold bean balance, and opens
 * ShopQbExchangeUI for a chosen item when the balance covers its price. The product list is taken
 * from ShopGoodsManager and is fetched only when it is empty and the network is available. Message
 * 40090003, registered in onInitView, redraws the balance line.
 */
package shop;

import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import shop.adapter.QbSelectAdapter;
import shop.order.ProductItem;
import shop.order.VoidCallback;
import shop.wallet.ShopGoodsManager;

public class ShopQbExchangeSelectUI extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private QbSelectAdapter adapter;
    private TextView beansCountText;
    private List<ProductItem> products = new ArrayList<>(0);
    private int[] messageIds = new int[]{
            40090003
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40090003:
                updateBeansText();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_qb_exchange_select);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.shop_exchange_qq_coin);
        listView = findViewById(R.id.qb_exchange_list);
        beansCountText = findViewById(R.id.shop_qb_beans_count);

        // The field is replaced by the list object that ShopGoodsManager returns, and the adapter
        // is built over that same object.
        products = ShopGoodsManager.getBonusGoods();
        if (products.size() == 0 && NetworkHelper.isAvailable(getContext())) {
            loadProducts();
        }

        // Sorts that list in place using ProductItem's natural ordering.
        Collections.sort(products);
        adapter = new QbSelectAdapter(this, products);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        updateBeansText();
        registerMessages(messageIds);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.qb_exchange_list:
                ProductItem product = (ProductItem) parent.getAdapter().getItem(position);
                // Both values are cast to int before comparing; a balance equal to the price is
                // enough to continue.
                if ((int) product.getPrice() > (int) MasterManager.getMaster().getGoldBeanCount()) {
                    showToast(R.string.shop_exchange_bean_not_enough_tip);
                } else {
                    ShopQbExchangeUI.start(getContext(), product);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载Q币列表
     */
    private void loadProducts() {
        ShopGoodsManager.loadGoods(new VoidCallback() {

            @Override
            public void onDone() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateBeansText() {
        String beansCount = getString(R.string.shop_beans_count);
        String beanText = getString(R.string.shop_gold_beans);
        String count = ShopGoodsManager.addThousandsSeparators(String.valueOf(MasterManager.getMaster().getGoldBeanCount()));
        String text = beansCount + count + beanText;
        SpannableStringBuilder countText = new SpannableStringBuilder(text);
        // Colours from offset 6 to count length plus 7. For count "12,345" (length 6) that is
        // offsets 6 to 12, which matches the number only while the shop_beans_count prefix is six
        // characters long.
        countText.setSpan(new ForegroundColorSpan(0xfff23a4b), 6, count.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        beansCountText.setText(countText);
    }
}
