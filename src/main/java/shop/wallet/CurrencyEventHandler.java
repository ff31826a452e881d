/*
 * Receives currency replies and pushes and turns them into updates of the master's counts,
 * MessageProxy messages, or completed TransactionManager transactions. For the signed-in user the
 * numbers are written through CoinManager; results about other users go out as a PurchaseParams
 * message instead. Pay-key and membership replies end transactions opened by requesters, keyed by
 * 100001 and by the master id with a fixed suffix, so those keys must match what the requester
 * registered.
 */
package shop.wallet;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.prefs.UserSettings;
import common.util.UserCardManager;

import shop.order.PayConfig;
import shop.order.PurchaseParams;

import vip.model.MemberShipInfo;

public class CurrencyEventHandler implements CurrencyListener {

    @Override
    public void onGetCurrencyInfo(int result, int uid, int rcoin, int rbean, int rpoints, boolean isGetDailyReawrd, int bindCoin, int expireCoin, int cash) {
        AppLogger.d("----------onGetCurrencyInfo(), result:" + result + " uid:" + uid + " coin:" + rcoin + " bean:" + rbean + "points:" + rpoints + " isGetDailyReawrd:" + isGetDailyReawrd, false);
        // Only the signed-in user's numbers are stored. For any other uid nothing is stored, and
        // listeners get message 40090001 with the result and the params.
        if (uid == MasterManager.getMasterId()) {
            CoinManager.updateMasterCurrency(rcoin, rbean, rpoints, bindCoin, expireCoin);
            CoinManager.updateMasterCash(cash);
        } else {
            PurchaseParams params = new PurchaseParams(uid, rcoin, rbean, isGetDailyReawrd);
            MessageProxy.sendMessage(40090001, result, 0, params);
        }
    }

    @Override
    public void onExchangeCoin(int result, int bean, int coin, int bean2, int points, int bindCoin, int expireCoin) {
        AppLogger.d("----------onExchangeCoin(), result:" + result + " exchangeBean:" + bean + " coin:" + coin + " bean:" + bean2, false);
        // Applied whatever the result is; the exchanged bean amount is only logged.
        CoinManager.updateMasterCurrency(coin, bean2, points, bindCoin, expireCoin);
        // The empty message 40090002 follows every exchange reply, success or not.
        MessageProxy.sendEmptyMessage(40090002);
    }

    @Override
    public void onCurrencyChanged(int rcoin, int rbean, int rpoints, int bindCoin, int expireCoin, int masterCardRefresh1,int masterCardRefresh2, int cash) {
        AppLogger.d("----------onCurrencyChanged(), coin:" + rcoin + " bean:" + rbean, false);
        CoinManager.updateMasterCurrency(rcoin, rbean, rpoints, bindCoin, expireCoin);
        CoinManager.updateMasterCash(cash);
        // Each marker that is not Integer.MIN_VALUE starts a master card fetch, so two set markers
        // mean two fetches.
        if (masterCardRefresh1 != Integer.MIN_VALUE) {
            UserCardManager.getMasterCard();
        }

        if (masterCardRefresh2 != Integer.MIN_VALUE) {
            UserCardManager.getMasterCard();
        }
    }

    @Override
    public void onSystemRewardCoin(int result, int uid, int rewardType, int rewardCoinCount) {
        AppLogger.d("----------onGetSystemRewardCoin(), result:" + result + " uid:" + uid + " rewardType:" + rewardType + " rewardCoinCount:" + rewardCoinCount, false);
        // Rewards for other users, or with reward type 0, are dropped without a message.
        if (uid != MasterManager.getMasterId() || rewardType == 0) {
            return;
        }
        MessageProxy.sendMessage(40090022, result, rewardType, Integer.valueOf(rewardCoinCount));
    }

    @Override
    public void onExchangeCoinEx(int result, int exchgValue, int exchgType, int coin, int bean, int points) {
        AppLogger.d("----------onExchangeCoinEx(), result:" + result + " exchgValue:" + exchgValue + "exchgType" + exchgType + " coin:" + coin + " points:" + points, false);
        // Bind and expire coin counts are passed as MIN_VALUE so that they stay unchanged.
        CoinManager.updateMasterCurrency(coin, bean, points, Integer.MIN_VALUE, Integer.MIN_VALUE);//兑换能量
        // Result 0 sends 40090006 with the new points; any other result sends 40090007 with no
        // data.
        if (result == 0) {
            MessageProxy.sendMessage(40090006, points);
        } else {
            MessageProxy.sendEmptyMessage(40090007);
        }
    }

    @Override
    public void onIsFirstBuyCoin(int result, int hasFirstBuy) {
        // A non-zero result leaves the stored first-buy flag as it was and sends no message.
        if (result == 0) {
            UserSettings.setHasFirstBuy(hasFirstBuy);
            MessageProxy.sendMessage(40090010, hasFirstBuy);
        }
    }

    @Override
    public void onGetPayKey(int result, PayConfig config) {
        // Ends transaction 100001 opened by CoinManager.requestCoinTransaction. The result code is
        // not passed on, and a null config reaches the caller as code -1.
        TransactionManager.endTransaction(100001, config);
    }


    @Override
    public void onExchgCash(int result, int gradeLimit) {
        MessageProxy.sendMessage(40090027, result, gradeLimit);
    }

    @Override
    public void onMembershipState(int result, MemberShipInfo memberShipInfo) {
        // The key is the master id plus a fixed suffix; for example master 42 gives
        // "42_queryUserMemberShipState". The requester must register the same key.
        TransactionManager.endTransaction(String.format("%d_queryUserMemberShipState", MasterManager.getMasterId()), memberShipInfo);
    }
}
