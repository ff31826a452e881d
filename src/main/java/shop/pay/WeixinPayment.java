/*
 * Pays through the WeChat SDK. It checks that WeChat is installed and recent enough, creates a
 * coin transaction, fetches a prepay draft from the server, stores the draft as an unfinished
 * order, then builds and signs a PayReq and sends it through IWXAPI. The amount of the last
 * request sent is kept in a static field.
 */
package shop.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.ShopApi2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.pengpeng.wxapi.WXAPI;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import common.ui.BaseActivity;

import database.FunctionDb;
import database.group.UnfinishedOrderTable;

import java.util.ArrayList;
import java.util.List;

import shop.order.OrderDraft;
import shop.order.OrderItem;
import shop.order.PayConfig;
import shop.wallet.CoinManager;

public class WeixinPayment extends Handler implements PaymentChannel {

    private String channelName = "Weixinpay";
    /**
     * Set just before the pay request is sent; it is overwritten by each new payment.
     */
    private static double pendingAmount;
    /**
     * Taken from the shared WXAPI instance when the object is built; pay calls it without a null
     * check.
     */
    private IWXAPI api;

    public WeixinPayment() {
        initApi();
    }

    public void initApi() {
        api = WXAPI.getInstance();
    }

    @Override
    public void pay(final BaseActivity activity, final OrderItem orderItem) {
        // Both checks stop the flow before any server call, so no transaction is created for a
        // device that cannot pay.
        if (!api.isWXAppInstalled()) {
            activity.showToast(R.string.share_toast_not_installed_wechat);
            return;
        }
        if (api.getWXAppSupportAPI() < 553779201) {
            activity.showToast(R.string.share_toast_wechat_unsupport);
            return;
        }
        // This dialog has no timeout, so every path below must call dismissWaitingDialog itself,
        // or the dialog stays on screen.
        activity.showWaitingDialogWithoutTimeout(R.string.coin_order_creating);
        CoinManager.requestCoinTransaction(new cn.velmeria.common.torvedor.base.model.Callback() {
            @Override
            public void onCallback(int requestType, int resultCode, Object object) {
                onOrderCreated(requestType, resultCode, (PayConfig) object);
            }

            @Override
            public void onTimeout(int requestType) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissWaitingDialog();
                        activity.showToast(R.string.coin_weixin_order_parameter_failed);
                    }
                });
            }

            public void onOrderCreated(int requestType, int resultCode, PayConfig payConfig) {
                // -1 is the failure code, handled in the else branch; any other code goes on to
                // request the prepay draft.
                if (resultCode != -1) {
                    ShopApi2.getPrepayInfo(MasterManager.getMasterId(), orderItem.getOrderId(), 1,
                            new CompletionCallback<OrderDraft>() {
                                @Override
                                public void onCompleted(ApiResult2<OrderDraft> result) {
                                    if (result.isSuccess()) {
                                        OrderDraft draft = result.getData();
                                        Dispatcher.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.dismissWaitingDialog();
                                                // Both the prepay id and the signature are needed to
                                                // build the request, so a missing one stops the flow
                                                // with a toast.
                                                if (TextUtils.isEmpty(draft.getGoodsName())
                                                        || TextUtils.isEmpty(draft.getRemark())) {
                                                    activity.showToast(R.string.coin_weixin_order_parameter_failed);
                                                    return;
                                                }
                                                // Runs on the UI thread, after the dialog has been
                                                // dismissed.
                                                savePendingOrder(draft, orderItem.getPrice(), payConfig);
                                            }
                                        });
                                    } else {
                                        Dispatcher.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.dismissWaitingDialog();
                                                activity.showToast(R.string.coin_weixin_order_failed);
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    // Unlike the other branches, this one is not posted through Dispatcher, so it
                    // runs on whatever thread delivered the callback.
                    activity.dismissWaitingDialog();
                    activity.showToast(R.string.coin_weixin_order_parameter_failed);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        AppLogger.d("handleMessage msg.what= " + message.what);
        int what = message.what;

    }

    /**
     * The database save is queued on a background thread and not awaited, so the pay request can
     * be sent before the order row is written.
     */
    private void savePendingOrder(final OrderDraft draft, double amount, PayConfig payConfig) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Stores the draft through toOrder, which keeps the id, payer, prepay id and
                // status but not the signature.
                DatabaseManager.getDataTable(FunctionDb.class, UnfinishedOrderTable.class).saveOrder(draft.toOrder());
            }
        });
        pendingAmount = amount;
        sendPayRequest(draft, payConfig);
    }

    private void sendPayRequest(OrderDraft draft, PayConfig payConfig) {
        PayReq req = new PayReq();
        // The same appId value goes into the signed appid parameter below, so the two always
        // match.
        req.appId = "WECHAT_APP_ID_PLACEHOLDER";
        req.partnerId = payConfig.getPartnerId();
        req.prepayId = draft.getGoodsName();
        // The package value is the text "Sign=" followed by the draft's signature.
        req.packageValue = "Sign=" + draft.getRemark();
        // The nonce and the timestamp in seconds are fresh on every call, so each request is
        // signed anew.
        req.nonceStr = SignUtils.randomNonce();
        req.timeStamp = String.valueOf(SignUtils.currentSeconds());
        // Puts the order id in extData, so it is carried along with the request.
        req.extData = draft.getOrderId();
        // Keys are added in ascending ASCII order, the order WeChat's signing scheme uses. A new
        // signed field belongs at its sorted place in this list.
        List signParams = new ArrayList<>();
        signParams.add(new Combo2("appid", req.appId));
        signParams.add(new Combo2("noncestr", req.nonceStr));
        signParams.add(new Combo2("package", req.packageValue));
        signParams.add(new Combo2("partnerid", req.partnerId));
        signParams.add(new Combo2("prepayid", req.prepayId));
        signParams.add(new Combo2("timestamp", req.timeStamp));
        // Signs the six pairs with the PayConfig sign key; a change to any request field above
        // must be made before this line.
        req.sign = SignUtils.buildSignedQuery(signParams, payConfig.getSignKey());
        AppLogger.d("sendWxReq req= " + req.toString());
        api.sendReq(req);
    }
}
