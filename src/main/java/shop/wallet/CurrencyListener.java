/*
 * Callback contract for currency replies and pushes from the payment layer; CurrencyEventHandler
 * implements it.
 */
package shop.wallet;

import shop.order.PayConfig;

import vip.model.MemberShipInfo;

public interface CurrencyListener {
    /**
     * In CurrencyEventHandler, count parameters of Integer.MIN_VALUE mean no value and leave the
     * master's count unchanged.
     */
    void onGetCurrencyInfo(int result, int uid, int coin, int bean, int points, boolean isGetDailyReawrd, int bindCoin, int expireCoin, int cash);    // 获取用户货币信息

    void onExchangeCoin(int result, int exchangeBean, int coin, int bean, int points, int bindCoin, int expireCoin);			// 兑换金币

    /**
     * masterCardRefresh1 and masterCardRefresh2 act as flags: in CurrencyEventHandler any value
     * other than Integer.MIN_VALUE fetches the master card.
     */
    void onCurrencyChanged(int coin, int bean, int points, int bindCoin, int expireCoin, int masterCardRefresh1,int masterCardRefresh2, int cash);    // 货币变化

    void onSystemRewardCoin(int result, int uid, int rewardType, int rewardCoinCount);  // 奖励金币

    void onExchangeCoinEx(int result, int exchgValue, int exchgType, int coin, int bean, int points);    // 兑换星能

    void onIsFirstBuyCoin(int result, int hasFirstBuy);

    /**
     * @param result    ：返回码
     * @param payConfig ：支付配置
     */
    void onGetPayKey(int result, PayConfig payConfig);

    /**
     * @param result ：membership的result
     * @param info   ：包含vip信息
     */
    void onMembershipState(int result, MemberShipInfo info);


    void onExchgCash(int result, int gradeLimit);
}
