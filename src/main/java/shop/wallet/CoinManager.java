/*
 * Static helpers for the signed-in user's coins. They keep a product list that is fetched once and
 * then cached, send currency requests, and apply currency updates to the MasterManager master.
 * They also check whether the user has enough coins, show a buy prompt, and request the pay config
 * through TransactionManager. CurrencyEventHandler feeds replies back by calling
 * updateMasterCurrency and updateMasterCash and by ending the pay-key transaction this class
 * opens. All state is static and shared by every caller.
 */
package shop.wallet;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import api.cpp.request.Payment;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.ShopApi2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.util.VersionManager;
import common.widget.dialog.CustomDialog;
import common.widget.dialog.CustomDialogController;

import java.util.ArrayList;
import java.util.List;

import shop.BuyCoinActUI;
import shop.order.OrderItem;
import shop.order.PayConfig;
import shop.order.VoidCallback;

public class CoinManager {

    /**
     * Filled by loadCoinInfoList and handed out as the same object, so callers see later refills.
     */
    private static List<OrderItem> coinInfoList = new ArrayList<>(); // 金币列表

    private static int loadState = 0;

    public static void resetLoadState() {
        loadState = 0;
    }

    /**
     * 返回所有金币产品的信息
     */
    public static List<OrderItem> getCoinInfoList() {
        AppLogger.d("appvendor_wallet", "getCoinInfoList()...sCoinList.size=" + coinInfoList.size());

        // Returns the live list, not a copy; it stays empty until loadCoinInfoList gets a
        // non-empty reply.
        return coinInfoList;

    }

    /**
     * 加载所有金币产品
     */
    public static void loadCoinInfoList(final VoidCallback callback) {
        // A non-empty cache answers at once, and no request is sent.
        if (!coinInfoList.isEmpty()) {
            callback.onDone();
            return;
        }

        int version = VersionManager.getMinVersionCode();
        ShopApi2.getProductList(MasterManager.getMasterId(), version, 1, new CompletionCallback<List<OrderItem>>() {
            @Override
            public void onCompleted(ApiResult2<List<OrderItem>> result) {

                // A failed, null or empty reply keeps the old list. The callback runs in every
                // case, so callers must check the list themselves.
                if (result.isSuccess() && (result.getData() != null) && !result.getData().isEmpty()) {
                    coinInfoList.clear();
                    coinInfoList.addAll(result.getData());
                    AppLogger.d("appvendor_wallet", "getCoinList()  onCompleted. after .sCoinList.size=" + coinInfoList.size());
                }

                callback.onDone();

            }
        });
    }

    /**
     * 获取货币信息
     */
    public static void requestCurrencyInfo() {
        // Without a master no request goes out; the reply does not come back through this method.
        if (MasterManager.getMaster() != null) {
            Payment.getCurrencyInfo(MasterManager.getMasterId(), MasterManager.getMasterId());
        }
    }

    /**
     * 更新用户的货币值
     */
    public static void updateMasterCurrency(int coin, int bean, int points, int bind_coin, int expire_coin) {
        AppLogger.d("updateMasterCurrencyInfo coin="+coin+",bean="+bean+",points="+points+",bindCoin="+bind_coin+",expireCoin="+expire_coin);
        Master master = MasterManager.getMaster();
        // A missing master or a user id of 0 skips both the updates and the message.
        if ((master != null) && (master.getUserId() != 0)) {
            // Integer.MIN_VALUE means no value, so that count is left unchanged. Example:
            // updateMasterCurrency(500, MIN_VALUE, 20, MIN_VALUE, MIN_VALUE) sets only coins to
            // 500 and points to 20.
            if (coin != Integer.MIN_VALUE) {
                master.setGoldCoinCount(coin);
            }
            if (bean != Integer.MIN_VALUE) {
                master.setGoldBeanCount(bean);
            }
            if (points != Integer.MIN_VALUE) {
                master.setPointsCount(points);
            }
            if (bind_coin != Integer.MIN_VALUE) {
                master.setBindCoinCount(bind_coin);
            }
            if (expire_coin != Integer.MIN_VALUE) {
                master.setExpireCoinCount(expire_coin);
            }

            // Message 40090003 goes out with the current points after each call that passes the
            // master check, even if every field was skipped.
            MessageProxy.sendMessage(40090003, master.getPointsCount());
        }
    }

    public static void updateMasterCash(int cash) {
        Master master = MasterManager.getMaster();
        if ((master != null) && (master.getUserId() != 0)) {
            if (cash != Integer.MIN_VALUE) {
                master.setCash(cash);
            }
            // Message 40090026 carries the master's cash after each call that passes the master
            // check, even when cash was MIN_VALUE and so left unchanged.
            MessageProxy.sendMessage(40090026, master.getCash());
        }
    }

    /**
     * 检查用户是否有足够的金币数
     */
    public static boolean hasEnoughCoin(long coinAmount) {
        // Compares against the master's total coin count, so a master must be signed in before
        // this is called.
        long allCoin = MasterManager.getMaster().getTotalCoinCount();
        return (allCoin >= coinAmount);
    }

    /**
     * 没有足够的金币，弹窗或跳转购买并提示
     */
    public static boolean checkCoinEnough(Context context, int coinAmount) {
        // Returns true when coins are short and the dialog has been shown, and false when the user
        // can pay.
        if (!hasEnoughCoin(coinAmount)) {
            showNotEnoughDialog(context);
            return true;
        }
        return false;
    }

    /**
     * 请求支付配置，结果通过回调返回
     */
    public static void requestCoinTransaction(final Callback<PayConfig> callback) {

        // With a null callback nothing is registered and no request is sent.
        if (callback == null) {
            return;
        }

        // Registers the listener before the request goes out, so the reply cannot arrive unheard.
        // Waits up to 15 seconds. CurrencyEventHandler.onGetPayKey completes it with key
        // 100001.
        TransactionManager.newTransaction(100001, null, 15000L, new ClientTransaction.SimpleTransactionListener() {

            @Override
            public void onTransactionCompleted(Object key, Object data) {

                // Any data other than a PayConfig, null included, reaches the callback as code -1
                // with no config.
                if (data instanceof PayConfig){
                    callback.onCallback(0,0, (PayConfig)data);
                }else{
                    callback.onCallback(0,-1,null);
                }
            }

            @Override
            public void onTransactionTimeout(Object key) {

                // After 15000 ms without a reply, only onTimeout runs.
                callback.onTimeout(0);
            }
        });

        Payment.getPayKey(3);
    }

    /**
     * 显示金币不足对话框
     */
    public static void showNotEnoughDialog(final Context context) {

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setCancelable(false).setAutoFocus(true).setTitle(R.string.chat_room_gold_not_enough).setMessageEnabled(false)
                .setCancelable(true);
        builder.addImage(new CustomDialogController.ImageViewElement(context)
                .setImageResource(R.drawable.vip_coin_not_enough)
                .setSize(220.0F, 70.0F)
                .setMargins(0, ViewHelper.dp2px(AppUtils.getContext(), 10.0F),0 ,0 ));
        builder.addText(AppUtils.getContext().getString(R.string.vip_sure_buy_vip_gold_no_enough),true,new CustomDialogController.TextViewElement(context)
                .setTextColor(ContextCompat.getColor(AppUtils.getContext(), R.color.rank_no_data) )
                .setMargins(0, ViewHelper.dp2px(AppUtils.getContext(), 16.0F),0,0)
                .setTextSize(13.0F));
        // The button closes the dialog first and then opens the buy-coin screen with the caller's
        // context.
        builder.addButton(R.string.go_buy_coin, customDialog -> {
            goBuyCoin(context,customDialog);
        });

        // If the context is not a FragmentActivity, the dialog is shown on the current activity.
        if(context instanceof FragmentActivity){
            builder.show((FragmentActivity) context, "");
        }else{
            builder.show(AppUtils.getCurrentActivity(), "");
        }
    }

    private static void goBuyCoin(Context context,CustomDialog customDialog){
        customDialog.dismiss();
        BuyCoinActUI.start(context);
    }

}
