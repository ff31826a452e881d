/*
 * Parses wallet, exchange, payment-key and membership replies from JSON strings and forwards the
 * values to a single CurrencyListener held in a static field. Balances arrive as a JSON document
 * encoded inside the "_currencyInfo" string, so those methods parse twice: once for the outer
 * reply and once for the balance object. Three methods return early on a non-zero result, one of
 * them after posting a fixed message through MessageProxy, while onGetPayKey and
 * onQueryUserMemberShipState still call the listener, passing a null object. Exceptions are caught
 * and printed, so a malformed reply produces no callback.
 */
package api.cpp.response;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import org.json.JSONException;
import org.json.JSONObject;

import shop.order.PayConfig;
import shop.wallet.CurrencyEventHandler;
import shop.wallet.CurrencyListener;

import vip.model.MemberShipInfo;

public class CurrencyResponse {
    /**
     * Shared sink for all currency events; it is created once when the class loads and is not
     * reassigned in this class.
     */
    private static CurrencyListener sICurrencyResponse = new CurrencyEventHandler();

    public static void onGetCurrencyInfo(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int queryUserId = jsonObject.getInt("_queryUserID");
            String currencyInfo = jsonObject.getString("_currencyInfo");
            // "_isGetDailyReward" is optional; any non-zero value becomes true, so 1 gives true
            // and a missing key gives false.
            int isGetDailyReward = jsonObject.optInt("_isGetDailyReward");
            JSONObject object = new JSONObject(currencyInfo);
            // Balance keys are optional and default to 0; note that the JSON key "points" fills
            // point.
            int coin = object.optInt("coin");
            int bean = object.optInt("bean");
            int point = object.optInt("points");
            int bindCoin = object.optInt("bind_coin");
            int expireBindCoin = object.optInt("expire_bind_coin");
            int cash = object.optInt("cash");
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onGetCurrencyInfo(result, queryUserId, coin, bean, point, isGetDailyReward != 0, bindCoin, expireBindCoin, cash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onExchgCoin(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // "_exchgBean" is required; unlike onGetCurrencyInfo, cash is not read from the
            // balance object here.
            int exchgBean = jsonObject.getInt("_exchgBean");
            String currencyInfo = jsonObject.getString("_currencyInfo");
            JSONObject object = new JSONObject(currencyInfo);
            int coin = object.optInt("coin");
            int bean = object.optInt("bean");
            int point = object.optInt("points");
            int bindCoin = object.optInt("bind_coin");
            int expireBindCoin = object.optInt("expire_bind_coin");
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onExchangeCoin(result, exchgBean, coin, bean, point, bindCoin, expireBindCoin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onExchgCoinEx(int result, String data) {
        // A failed exchange posts the fixed message id to MessageProxy and skips parsing, so the
        // listener only hears about successful exchanges.
        if (result != 0) {
            MessageProxy.sendEmptyMessage(40090007);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // Value and type are required, and only coin, bean and points are read from the nested
            // balances.
            int exchgValue = jsonObject.getInt("_exchgValue");
            int exchgType = jsonObject.getInt("_exchgType");
            String currencyInfo = jsonObject.getString("_currencyInfo");
            JSONObject object = new JSONObject(currencyInfo);
            int coin = object.optInt("coin");
            int bean = object.optInt("bean");
            int point = object.optInt("points");
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onExchangeCoinEx(result, exchgValue, exchgType, coin, bean, point);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onCurrencyChg(int result, String data) {
        // Non-zero results are dropped without any callback.
        if (result != 0) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            String currencyInfo = jsonObject.getString("_currencyInfo");
            JSONObject object = new JSONObject(currencyInfo);
            // Absent keys become Integer.MIN_VALUE rather than 0, so a missing balance stays
            // distinct from a real zero; for {"coin":5} the listener gets coin=5 and MIN_VALUE for
            // the seven other fields.
            int coin = object.optInt("coin", Integer.MIN_VALUE);
            int bean = object.optInt("bean", Integer.MIN_VALUE);
            int point = object.optInt("points", Integer.MIN_VALUE);
            int bindCoin = object.optInt("bind_coin", Integer.MIN_VALUE);
            int expireBindCoin = object.optInt("expire_bind_coin", Integer.MIN_VALUE);
            int cash = object.optInt("cash", Integer.MIN_VALUE);
            int wealth = object.optInt("wealth", Integer.MIN_VALUE);
            int grade = object.optInt("grade", Integer.MIN_VALUE);
            if (sICurrencyResponse != null) {
                // wealth and grade are passed before cash, unlike the read order above.
                sICurrencyResponse.onCurrencyChanged(coin, bean, point, bindCoin, expireBindCoin, wealth, grade, cash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onGetSysRewardCoin(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // All three fields are required, so a missing one means no callback.
            int userId = jsonObject.getInt("_userID");
            int rewardType = jsonObject.getInt("_rewardType");
            int rewardCoinCount = jsonObject.getInt("_rewardCoinCount");
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onSystemRewardCoin(result, userId, rewardType, rewardCoinCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onIsFirstBuyCoin(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int isFirst = jsonObject.getInt("_isFirst");
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onIsFirstBuyCoin(result, isFirst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onGetPayKey(int result, String data) {
        // Stays null unless result is 0, and the listener is called either way, so it receives
        // null on failure.
        PayConfig config = null;

        try {
            if (result == 0) {
                JSONObject jsonObject = new JSONObject(data);
                config = new PayConfig();
                // Each of the nine string fields is optional; a missing key does not stop the
                // config from being built.
                config.setAppSecret(jsonObject.optString("_alipayPartner"));
                config.setAppKey(jsonObject.optString("_alipaySeller"));
                config.setCertPath(jsonObject.optString("_alipayRsaPrivate"));
                config.setPartnerId(jsonObject.optString("_wxpayPartner"));
                config.setSignKey(jsonObject.optString("_wxpayPartnerID"));
                config.setApplicationId(jsonObject.optString("_huaweiAppID"));
                config.setMerchantId(jsonObject.optString("_huaweiPayID"));
                config.setCertPassword(jsonObject.optString("_huaweiPrivateKey"));
                config.setDeviceInfo(jsonObject.optString("_huaweiPublicKey"));
            }

            if (sICurrencyResponse != null) {
                sICurrencyResponse.onGetPayKey(result, config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onExchgCash(int result, String data) {
        // Non-zero results are ignored and the listener is not called.
        if (result != 0) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            if (sICurrencyResponse != null) {
                // A missing "_gradeLimit" is forwarded as 0.
                sICurrencyResponse.onExchgCash(result, jsonObject.optInt("_gradeLimit"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 响应	查询会员状态，返回用户当前会员类型，会员过期时间，等
     */
    public static void onQueryUserMemberShipState(int result, String data) {
        // Null on a non-zero result, and the listener still gets the call with that null; on
        // success all four fields come from optInt, so absent ones are 0.
        MemberShipInfo state = null;

        try {
            if (result == 0) {
                JSONObject jsonObject = new JSONObject(data);
                state = new MemberShipInfo();
                state.setPeerId(jsonObject.optInt("_peerID"));
                state.setMemberShipState(jsonObject.optInt("_memberShipState"));
                state.setEndDt(jsonObject.optInt("_endDT"));
                state.setLeftDuration(jsonObject.optInt("_leftDur"));
            }
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onMembershipState(result, state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
