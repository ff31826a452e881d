/*
 * Collects a QQ number and submits an exchange for the ProductItem passed in through start.
 * onPreInitView reads the product from the intent extra before onInitView wires the input and
 * button. A text watcher enables submit only for a plausible number when the gold bean balance
 * covers the price, and onClick checks the trimmed length again. It then starts a waiting dialog
 * with a 60-second timeout and calls verifyPayPassword. The outcome comes either from
 * ExchangeCallback or from message 40090002, and the timeout path shows the same failure dialog as
 * a failed result.
 */
package shop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.ClearableEditText;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import shop.order.ProductItem;
import shop.order.ResultCallback;
import shop.wallet.ShopGoodsManager;

public class ShopQbExchangeUI extends BaseActivity implements View.OnClickListener {

    private ProductItem product;
    private ClearableEditText qqInput;
    private Button submitButton;

    /**
     * Registered in onInitView and unregistered by the 40090002 case and by the failure path.
     */
    private int[] messageIds = new int[]{
            40100001,
            40090002
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40090002:
                // Unregistering first stops further deliveries of these ids, so a repeated
                // 40090002 cannot open a second dialog.
                unregisterMessages(messageIds);
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    showSuccessDialog(R.string.common_prompt, R.string.shop_exchange_qb_success);
                } else {
                    showErrorDialog(R.string.common_prompt, R.string.shop_exchange_failed);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public static void start(Context context, ProductItem info) {
        Intent intent = new Intent(context, ShopQbExchangeUI.class);
        Bundle bundle = new Bundle();
        // This key must match the one read in onPreInitView.
        bundle.putSerializable("ShopQbExchangeUI.product_info", info);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_qb_exchange);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        Intent intent = getIntent();
        product = (ProductItem) intent.getSerializableExtra("ShopQbExchangeUI.product_info");
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.shop_exchange_input_qq_title);
        qqInput = findViewById(R.id.shop_qb_exchange_et);
        submitButton = findViewById(R.id.shop_qb_exchange_button);

        qqInput.addTextChangedListener(new QqInputWatcher());
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        registerMessages(messageIds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_qb_exchange_button:
                // Trimmed length must be 5 to 15; "1234" or a 16-digit entry clears the field and
                // shows a toast.
                if (qqInput.getText().toString().trim().length() > 15 || qqInput.getText().toString().trim().length() < 5) {
                    showToast("长度不符，请重新输入");
                    qqInput.setText("");
                    qqInput.setFocusable(true);
                    return;
                }
                if (showNetworkUnavailableIfNeed()) {
                    return;
                }
                // After 60000 ms the dialog calls onSubmitTimeout, which shows the failure dialog.
                showWaitingDialog(R.string.shop_exchangine, 60000, this::onSubmitTimeout);
                ShopGoodsManager.verifyPayPassword(product, qqInput.getText().toString().trim(),
                        new ShopQbExchangeUI.ExchangeCallback());

                break;
            default:
                break;
        }
    }

    private void onSubmitTimeout() {
        // The failure path touches views, so it is posted to the UI thread.
        runOnUiThread(this::onExchangeFailed);
    }

    private void onExchangeFailed() {
        unregisterMessages(messageIds);
        dismissWaitingDialog();
        showErrorDialog(R.string.common_prompt, R.string.shop_exchange_failed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach this method; a press there hides the soft
        // keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ActivityHelper.hideSoftInput(this);
            }
        }

        return super.onTouchEvent(event);
    }

    public void showSuccessDialog(int title, int msg) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On success, confirming the dialog closes this screen.
                finish();
            }
        });
        builder.create().show();
    }

    public void showErrorDialog(int title, int msg) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        // With no listener the error dialog only closes and the user stays on the form to retry.
        builder.setPositiveButton(R.string.common_ok, null);
        builder.create().show();
    }

    private class ExchangeCallback implements ResultCallback {

        @Override
        public void onResult(boolean result) {
            dismissWaitingDialog();
            if (result) {
                // Broadcasts 40100001 before showing the dialog; this activity registers that id
                // too, but handleMessage has no case for it.
                MessageProxy.sendEmptyMessage(40100001);
                showSuccessDialog(R.string.common_prompt, R.string.shop_exchange_qb_success);
            } else {
                showErrorDialog(R.string.common_prompt, R.string.shop_exchange_failed);
            }
        }
    }

    private class QqInputWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // With no product the button keeps its state, which starts disabled from onInitView.
            if (product != null) {
                // Checks the raw, untrimmed text: more than 4 and at most 15 characters and no
                // leading "0"; "01234" stays disabled while "12345" passes this check.
                if ((qqInput.getText().length() > 4)&&(!qqInput.getText().toString().startsWith("0")&&(qqInput.getText().length()<=15))) {
                    // Uses the same int-cast comparison as the selection list, so the button stays
                    // off while the price exceeds the balance.
                    if ((int) product.getPrice() > (int) MasterManager.getMaster().getGoldBeanCount()) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }
        }
    }
}
