/*
 * Runs an Alipay purchase. It creates a coin transaction to get the PayConfig, asks the server for
 * an order string, signs it and launches AlipayUI; after the SDK returns, it polls the server for
 * the final status. The order string and retry count live in static fields because the polling
 * methods are static and run after pay has returned, so only one payment is tracked at a time.
 * Polling repeats while the server reports pending, and every ending dismisses the waiting dialog
 * shown at the start.
 */
package shop.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.ShopApi2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.prefs.UserSettings;
import common.ui.BaseActivity;

import shop.AlipayUI;
import shop.sign.PaySigner;
import shop.order.OrderItem;
import shop.order.PayConfig;
import shop.wallet.CoinManager;

public class AlipayPayment extends Handler implements PaymentChannel {

    private String channelName = "Alipay";
    /**
     * Written by the order-string callback and read by queryOrder. A second payment overwrites it,
     * so a query then checks the newer order.
     */
    private static String orderString;
    /**
     * Counts pending-status retries. It is reset to 0 when a query run starts and when the retries
     * are used up.
     */
    private static int queryRetryCount;

    @Override
    public void pay(final BaseActivity activity, final OrderItem orderItem) {
        activity.showWaitingDialog(R.string.coin_order_creating);
        CoinManager.requestCoinTransaction(new cn.velmeria.common.torvedor.base.model.Callback() {
            @Override
            public void onCallback(int requestType, int resultCode, Object object) {
                // Casts the result to PayConfig. Any other object type would throw
                // ClassCastException here.
                onOrderCreated(requestType, resultCode, (PayConfig)object);
            }

            @Override
            public void onTimeout(int requestType) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissWaitingDialog();
                        showErrorDialog(activity, R.string.coin_buy_failed);
                    }
                });
            }

            public void onOrderCreated(int requestType, int resultCode, PayConfig payConfig) {
                // -1 is the only result code treated as failure; any other code goes on to create
                // the order string.
                if (resultCode == -1) {
                    activity.dismissWaitingDialog();
                    showErrorDialog(activity, R.string.coin_buy_failed);
                    return;
                }
                // Asks for the order string for this order id. The 0, 1, 1 arguments are fixed
                // values passed as they stand.
                ShopApi2.createTransactionRequest(MasterManager.getMasterId(), 0, orderItem.getOrderId(), 1,
                        1, new CompletionCallback<String>() {
                            @Override
                            public void onCompleted(ApiResult2<String> result) {
                                // Stored before switching to the UI thread, so the runnable and
                                // any later query read the same static value.
                                orderString = result.getData();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dismissWaitingDialog();
                                        // An empty or null order string means no order could be
                                        // made, so the error dialog is shown instead of launching
                                        // the SDK.
                                        if (TextUtils.isEmpty(orderString)) {
                                            showErrorDialog(activity, R.string.coin_buy_failed);
                                        } else {
                                            // Signs with the current master id, the item, the
                                            // order string and the PayConfig from the first step.
                                            String sign = PaySigner.signAlipayOrder(MasterManager.getMasterId(), orderItem, orderString, payConfig);
                                            int requestCode = 1001;
                                            // Passes request code 1001. Whatever later handles
                                            // this request code is where the SDK result comes back
                                            // to handleAlipayResult.
                                            AlipayUI.start(activity, orderString, orderItem.getPrice(), sign, requestCode);
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        AppLogger.d("handleMessage msg.what= " + message.what);
        int what = message.what;
    }

    /**
     * Shows the recharging text when requestCode is -1 and the loading text otherwise, then starts
     * the first query and clears the retry count.
     */
    private static void startQuery(BaseActivity activity, int requestCode) {
        activity.showWaitingDialog(requestCode == -1 ? R.string.coin_recharging : R.string.common_loading_data);
        queryOrder(activity, requestCode);
        queryRetryCount = 0;
    }

    private static void queryOrder(final BaseActivity activity, final int requestCode) {
        ShopApi2.queryAlipayResult(orderString,
                result -> onQueryResponse(requestCode, activity, result));
    }

    private static void onQueryResponse(final int requestCode, final BaseActivity activity,
                                        ApiResult2 result) {
        // A null payload leaves status at 0, which falls into the failure branch of
        // handleQueryResult.
        int status = 0;
        if (result.getData() != null) {
            status = (Integer) result.getData();
        }
        int finalStatus = status;
        // Copied to a final local so the lambda can capture it, and handled on the UI thread
        // because it touches dialogs and toasts.
        Dispatcher.runOnUiThread(() -> handleQueryResult(finalStatus, requestCode, activity));
    }

    private static void handleQueryResult(int status, int requestCode, BaseActivity activity) {
        boolean dismissLoadingDialog = true;
        // 3, 4, 5 and 7 count as paid; 6 is still pending and is polled again
        if (status == 3 || status == 4 || status == 5 || status == 7) {
            AppUtils.showToast(R.string.payment_success);
            MessageProxy.sendEmptyMessage(40090029);
            // Only the -1 path, the one showPayResult uses, clears the first-buy flag on success.
            if (requestCode == -1) {
                UserSettings.setHasFirstBuy(0);
            }
        } else if (status == 6) {
            // The check runs before the increment, so retries happen at counts 0, 1, 2 and 3. That
            // is four retries 3 s apart, five queries in all counting the first; the dialog stays
            // open meanwhile.
            if (queryRetryCount <= 3) {
                Dispatcher.delayRunOnUiThread(() -> retryQuery(activity, requestCode), 3000L);
                queryRetryCount++;
                AppLogger.e("queryAlipayResultExec retry=>" + queryRetryCount + ",max=>" + 3);
                dismissLoadingDialog = false;
            } else {
                // Once retries run out, a still-pending payment ends quietly: the count is reset
                // and the dialog dismissed with no error shown.
                queryRetryCount = 0;
            }
        } else {
            // Covers every other status, including the 0 that stands for a missing payload.
            showErrorDialog(activity, R.string.coin_buy_failed);
        }
        if (dismissLoadingDialog) {
            activity.dismissWaitingDialog();
        }

    }


    private static void retryQuery(BaseActivity activity, int requestCode) {
        queryOrder(activity, requestCode);
    }

    /**
     * Returns without showing anything when the activity is no longer running, so no dialog is
     * built on a finished activity.
     */
    private static void showErrorDialog(Activity activity, int messageStringId) {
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
     * Uses -1 as the request code, which selects the recharging text while polling and clears the
     * first-buy flag on success.
     */
    public static void showPayResult(BaseActivity activity, int returnCode) {
        int callbackId = -1;
        handleAlipayResult(activity, returnCode, callbackId);
    }

    //获取支付宝 SDK 同步返回码表示的支付结果
    public static void handleAlipayResult(BaseActivity activity, int alipayCode, int result) {
        int messageResId = 0;
        switch (alipayCode) {
            case 9000:
                startQuery(activity, result);
                break;
            case 8000:
                messageResId = R.string.coin_alipay_order_processing;
                break;
            case 4000:
                messageResId = R.string.coin_alipay_order_failed;
                break;
            case 6001:
                AppUtils.showToast(R.string.payment_cancel);
                break;
            case 6002:
                messageResId = R.string.coin_alipay_order_network_error;
                break;
            default:
                messageResId = R.string.coin_buy_failed;
                break;
        }
        // A value of 0 means the case already handled itself, so no dialog follows.
        if (messageResId != 0) {
            showErrorDialog((Activity) activity, messageResId);
        }
    }

}
