/*
 * Collects a mobile number for one phone-credit product and submits the exchange through
 * ShopGoodsManager.verifyPhoneCode. launch passes the product as a serializable extra, which
 * onPreInitView reads back before onInitView wires the views. A text watcher formats the input as
 * groups of three, four and four digits joined by dashes. It enables the exchange button only for
 * 11 digits that the master's balance covers. Submitting shows a 60-second waiting dialog, which
 * the result callback or the timeout replaces with a success dialog that closes the screen or with
 * a failure dialog.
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
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.ClearableEditText;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.WaitingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shop.order.ProductItem;
import shop.order.ResultCallback;
import shop.wallet.ShopGoodsManager;

public class ShopTelExchangeUI extends BaseActivity implements View.OnClickListener {

    private ClearableEditText phoneInput;
    private Button exchangeButton;
    /**
     * This is null if the launching intent carried no product under the key, and then the watcher
     * never enables the button.
     */
    private ProductItem product;

    private int[] messageIds = new int[]{40100001,
            40090002};

    /**
     * The extra key must match the one read in onPreInitView, and ProductItem must be Serializable
     * for putSerializable to accept it.
     */
    public static void launch(Context c, ProductItem item) {
        Intent i = new Intent(c, ShopTelExchangeUI.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ShopTelExchangeUI.product_info", item);
        i.putExtras(bundle);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_tel_exchange);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // This runs before onInitView, so product is set before the text watcher can read it.
        product = (ProductItem) getIntent().getSerializableExtra("ShopTelExchangeUI.product_info");
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.shop_exchange_input_phone_num_1);

        phoneInput = (ClearableEditText) findViewById(R.id.shop_tel_exchange_et);
        exchangeButton = (Button) findViewById(R.id.shop_tel_exchange_button);
        phoneInput.addTextChangedListener(new PhoneNumTextWatcher());
        exchangeButton.setOnClickListener(this);
        // The button starts disabled, and only PhoneNumTextWatcher.afterTextChanged turns it on.
        exchangeButton.setEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ActivityHelper.hideSoftInput(this);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shop_tel_exchange_button) {
            // Validation runs on the digits-only form, so dashes added by the watcher do not
            // affect it. A rejected number clears the field.
            if (!TextHelper.isMobileNum(getPhoneNumber())) {
                showToast(R.string.shop_phone_num_error);
                phoneInput.setText("");
                phoneInput.setFocusable(true);
                return;
            }

            // Returns early when the helper reports true, before any dialog is shown.
            if (showNetworkUnavailableIfNeed()) {
                return;
            }

            // After 60000 ms without a result, the timeout body is posted with runOnUiThread so
            // the dialog calls run on the main thread.
            showWaitingDialog(R.string.shop_exchangine, 60000, new WaitingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unregisterMessages(messageIds);
                            dismissWaitingDialog();
                            showErrorDialog(R.string.common_prompt, R.string.shop_exchange_failed);
                        }
                    });
                }
            });
            // The number is sent without dashes, and the outcome arrives in
            // ExchangeResultListener.
            ShopGoodsManager.verifyPhoneCode(product, getPhoneNumber().trim(), new ExchangeResultListener());
        }
    }

    private class ExchangeResultListener implements ResultCallback {

        @Override
        public void onResult(boolean isSuccess) {
            dismissWaitingDialog();
            AppLogger.d("ShopExchangeTelUI", "OnExchangeListenerImpl isSuccess=" + isSuccess);
            if (isSuccess) {
                // Broadcasts 40100001 through MessageProxy before showing the success dialog,
                // whose OK button finishes this activity.
                MessageProxy.sendEmptyMessage(40100001);
                showErrorAndExit(R.string.common_prompt, R.string.shop_exchange_tel_success);
            } else {
                showErrorDialog(R.string.common_prompt, R.string.shop_exchange_failed);
            }
        }
    }

    /**
     * Keeps only the digits, so "138-1234-5678" becomes "13812345678" and an empty field gives "".
     */
    private String getPhoneNumber() {
        String input = phoneInput.getText().toString().trim();
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("").trim();
    }

    // 1: remove a misplaced dash, 2: insert a dash at 3, 3: insert a dash at 8,
    // 4: drop the last character, 0: leave the text as it is
    private int getEditAction(String input) {
        // A null input yields -1, which the watcher's switch handles like 0.
        if (input == null)
            return -1;

        // The checks run in this order, so a misplaced dash is removed before any dash is
        // inserted. For example, "13-8" gives 1, then "138" gives 0.
        if (indexOfMisplacedDash(input) != -1)
            return 1;

        // For "1381", index 3 holds a digit, so action 2 turns the text into "138-1".
        if (input.length() > 3 && input.charAt(3) != '-')
            return 2;

        if (input.length() > 8 && input.charAt(8) != '-')
            return 3;

        int phoneLen = input.length();
        // Because of the earlier checks, a length of 4 or 9 means the text ends with the dash at
        // index 3 or 8. This happens after backspacing "138-1" to "138-", and dropping the dash
        // removes it together with the digit.
        if (phoneLen == 4 || phoneLen == 9)
            return 4;

        // Thirteen characters are eleven digits plus two dashes, so anything longer loses its last
        // character.
        if (phoneLen > 13)
            return 4;

        return 0;
    }

    /**
     * Returns the first dash found outside indices 3 and 8, the only places the format allows one,
     * or -1 when there is none.
     */
    private int indexOfMisplacedDash(String input) {
        if (input == null)
            return -1;

        for (int i = 0; i < input.length(); i++) {
            if (i != 3 && i != 8 && input.charAt(i) == '-')
                return i;
        }
        return -1;
    }

    /**
     * Each edit made here changes the Editable and triggers this watcher again, so the actions
     * repeat until getEditAction returns 0.
     */
    private class PhoneNumTextWatcher extends SimpleTextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = phoneInput.getEditableText();
            // Removing a single character at index 3 or 8 counts as deleting a separator.
            // Returning here keeps action 2 or 3 from putting it straight back.
            if (before == 1 && (start == 3 || start == 8)) {
                return;
            }
            switch (getEditAction(editable.toString())) {
            case 1:
                int index = indexOfMisplacedDash(editable.toString());
                editable.delete(index, index + 1);
                break;
            case 2:
                editable.insert(3, String.valueOf('-'));
                break;
            case 3:
                editable.insert(8, String.valueOf('-'));
                break;
            case 4:
                // For action 4, this removes the character at the end: either a trailing dash or
                // the fourteenth character.
                editable.delete(editable.length() - 1, editable.length());
                break;
            default:
                break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The button is enabled only when the truncated price is within the truncated balance
            // and there are exactly 11 digits. For example, "138-1234-567" has 10 digits and
            // leaves the button disabled.
            if (product != null) {
                if ((int) product.getPrice() > (int) MasterManager.getMaster().getGoldBeanCount()) {
                    exchangeButton.setEnabled(false);
                } else {
                    if (getPhoneNumber().length() == 11) {
                        exchangeButton.setEnabled(true);
                    } else {
                        exchangeButton.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Pressing OK finishes the activity, which is used after a successful exchange.
     */
    public void showErrorAndExit(int title, int res) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(title);
        builder.setMessage(res);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Pressing OK only closes the dialog and leaves the input in place for another attempt.
     */
    public void showErrorDialog(int title, int res) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(title);
        builder.setMessage(res);
        builder.setPositiveButton(R.string.common_ok, null);
        builder.create().show();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
