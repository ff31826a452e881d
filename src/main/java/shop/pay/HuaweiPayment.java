/*
 * Pays through Huawei HMS. init connects the HMS agent for VIP builds. pay creates a coin
 * transaction, fetches a request id from the server, builds and signs a PayReq and hands it to
 * HMSAgent.Pay. The PayConfig and request id sit in static fields between these asynchronous
 * steps, so a later payment overwrites an earlier one's values.
 */
package shop.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import api.request.ApiResult2;
import api.request.ShopApi2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import common.ApiUrls;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.util.VersionManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import shop.sign.PaySigner;
import shop.order.OrderItem;
import shop.order.PayConfig;
import shop.wallet.CoinManager;

public class HuaweiPayment extends Handler implements PaymentChannel {

    /**
     * Filled from the server reply for the current order. It must be non-empty before the SDK is
     * called.
     */
    private static String requestId;
    /**
     * Set false before connecting and true only inside the connect callback, whatever
     * connectResult reports.
     */
    private static boolean hmsReady;
    /**
     * Stored when a transaction succeeds and read back through getConfig while the request is
     * built. It is null until the first successful transaction.
     */
    private static PayConfig payConfig;

    /**
     * Skips connecting on non-VIP builds. The context is cast to Activity, so passing any other
     * Context throws ClassCastException.
     */
    public static void init(final Context context) {
        if (!VersionManager.isVipChannel()) {
            hmsReady = false;
            return;
        }
        hmsReady = false;
        HMSAgent.connect((Activity) context, (connectResult) -> {
            hmsReady = true;
            // The update check runs only after connect calls back; its result goes to
            // onUpdateChecked, which does nothing with it.
            HMSAgent.checkUpdate((Activity) context, (updateResult) -> onUpdateChecked(updateResult));
        });
    }

    /**
     * Returns the config from the latest successful transaction, or null if none has succeeded
     * yet.
     */
    public static PayConfig getConfig() {
        return payConfig;
    }

    @Override
    public void pay(final BaseActivity activity, OrderItem orderItem) {

        activity.showWaitingDialog(R.string.coin_order_creating);
        CoinManager.requestCoinTransaction(new cn.velmeria.common.torvedor.base.model.Callback() {
            @Override
            public void onCallback(int requestType, int resultCode, Object object) {
                onOrderCreated(requestType, resultCode, (PayConfig) object);
            }

            @Override
            public void onTimeout(int requestType) {
                Dispatcher.runOnUiThread(() -> failPayment(activity));
            }

            private void failPayment(BaseActivity activity) {
                activity.dismissWaitingDialog();
                showErrorDialog(activity, R.string.coin_buy_failed);
            }

            public void onOrderCreated(int requestType, int resultCode, PayConfig payConfig) {
                // Unlike the Alipay flow, a null config also counts as failure here, because
                // startHuaweiPay dereferences it.
                if (resultCode == -1 || payConfig == null) {
                    activity.dismissWaitingDialog();
                    showErrorDialog(activity, R.string.coin_buy_failed);
                    return;
                }
                // Saved statically so startHuaweiPay can reach it through getConfig after the
                // request-id call returns.
                HuaweiPayment.payConfig = payConfig;
                ShopApi2.getPayRequestId(orderItem.getOrderId(), 1, (apiResult2) -> onRequestIdReceived(activity, orderItem, apiResult2));
            }

            private void onRequestIdReceived(BaseActivity activity, OrderItem orderItem, ApiResult2 apiResult2) {
                // The payload is cast to String. A null payload leaves requestId null, and the
                // empty check below then shows the error.
                requestId = (String) apiResult2.getData();
                activity.runOnUiThread(() -> startHuaweiPay(activity, orderItem));
            }

            private void startHuaweiPay(BaseActivity activity, OrderItem orderItem) {
                // Dismissed before the SDK starts, so the HMS screen never opens over the waiting
                // dialog.
                activity.dismissWaitingDialog();
                if (TextUtils.isEmpty(requestId)) {
                    showErrorDialog(activity, R.string.coin_buy_failed);
                    return;
                }
                // The same map feeds both the signature and the PayReq fields, so what is signed
                // matches what is sent. Any new field must go into both.
                Map<String, Object> params = new HashMap<>();
                PayConfig payConfig = getConfig();
                params.put("merchantId", payConfig.getMerchantId());
                params.put("applicationID", payConfig.getApplicationId());
                // Locale.US fixes the decimal point, so 6.0 becomes "6.00" even on devices whose
                // locale writes decimals with a comma.
                params.put("amount", String.format(Locale.US, "%.2f", orderItem.getPrice()));
                params.put("productName", orderItem.getProductName());
                params.put("productDesc", orderItem.getProductDesc());
                params.put("requestId", requestId);
                // Stored as an Integer because the unboxing cast to PayReq.sdkChannel below
                // expects exactly that type.
                params.put("sdkChannel", 1);
                params.put("urlver", "2");
                params.put("url", ApiUrls.getHuaweiNotifyUrl());

                PayReq payReq = new PayReq();
                payReq.productName = (String) params.get("productName");
                payReq.productDesc = (String) params.get("productDesc");
                payReq.merchantId = (String) params.get("merchantId");
                payReq.applicationID = (String) params.get("applicationID");
                payReq.amount = String.valueOf(params.get("amount"));
                payReq.requestId = (String) params.get("requestId");
                payReq.urlVer = (String) params.get("urlver");
                payReq.url = (String) params.get("url");
                payReq.sdkChannel = (Integer) params.get("sdkChannel");
                // The signature covers only the map entries. merchantName, serviceCatalog and
                // extReserved are set afterwards and are not part of it.
                payReq.sign = PaySigner.signHuaweiPay(params, payConfig);
                payReq.merchantName = AppUtils.getContext().getString(R.string.common_company_name);
                payReq.serviceCatalog = "X5";
                payReq.extReserved = "From Android";
                HMSAgent.Pay.pay(payReq, (retCode, payResultInfo) -> onPayResult(activity, retCode, payResultInfo));
            }

            // 0 is success; 30000 only shows the cancel toast; every other code opens the error
            // dialog on the UI thread.
            private void onPayResult(BaseActivity activity, int retCode, PayResultInfo payResultInfo) {
                AppLogger.e("HMSAgent.Pay.pay retCode = " + retCode);
                if (retCode != 0) {
                    if (retCode == 30000) {
                        AppUtils.showToast(R.string.payment_cancel);
                    } else {
                        Dispatcher.runOnUiThread(() -> onPayFailed(activity));
                    }
                } else {
                    // On success the first-buy flag is always cleared here, and the broadcast uses
                    // a different message code from the Alipay path.
                    UserSettings.setHasFirstBuy(0);
                    MessageProxy.sendEmptyMessage(40090030);
                    AppUtils.showToast(R.string.payment_success);
                }
            }

            private void onPayFailed(BaseActivity activity) {
                showErrorDialog(activity, R.string.coin_buy_failed);
            }
        });
    }

    /**
     * Public, so other classes can show the same prompt. It does nothing when the activity is not
     * running.
     */
    public static void showErrorDialog(Activity activity, int messageStringId) {
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(messageStringId);
        builder.setPositiveButton(R.string.common_ok, null);
        builder.show();
    }

    /**
     * Receives the update-check result and ignores it.
     */
    private static void onUpdateChecked(int updateResult) {
    }
}
