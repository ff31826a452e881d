/*
 * Turns raw replies to sign-in commands into typed data and app messages. The static onX(rawCode,
 * rawData) methods parse the JSON, then forward to the instance held in sISignInResponse, which by
 * default is an instance of this class. The instance methods update SignInManager or the remind
 * setting and broadcast message codes through MessageProxy. A nonzero raw code skips parsing in
 * the sign-in and remind parsers, which then forward default values. A parse failure is caught and
 * printed; the sign-in and remind forwards are then skipped, while gift and coupon forward null.
 */
package cn.velmeria.signin.manager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.signin.model.SignInInfo;
import cn.velmeria.signin.model.SignInRewardInfo;

import com.obdefen.manger.PPCPConstants;

import common.prefs.AppSettings;
import common.prefs.UserSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInResponse implements ISignInResponse{

    /**
     * Public, so another ISignInResponse implementation can be put in place. The static parsers
     * call whatever it holds.
     */
    public static ISignInResponse sISignInResponse;

    static {
        sISignInResponse = new SignInResponse();
    }

    @Override
    public void onDailySignIn(int resultCode, int lastSignDt, int attendDays, SignInInfo signInInfo) {
        // On success the date is stored in milliseconds, state is updated and the message carries
        // today's reward count. If already rewarded, signing in is disabled and the same refresh
        // message as a successful query is sent. Other codes are ignored.
        if (resultCode == 0) {
            UserSettings.setLastSignInDate((long) lastSignDt * 1000);
            SignInManager.updateSignInState(lastSignDt, attendDays, signInInfo);
            MessageProxy.sendMessage(40090008, signInInfo.getRewardCount());
        } else if (resultCode == PPCPConstants.RET_USER_ALREADY_REWARDED) {
            SignInManager.setCanSignIn(false);
            MessageProxy.sendEmptyMessage(40090009);
        }
    }

    @Override
    public void onQuerySignIn(int resultCode, int lastSignDt, int attendDays, SignInInfo signInInfo) {
        // Failed queries change nothing and send no message.
        if (resultCode == 0) {
            SignInManager.updateSignInState(lastSignDt, attendDays, signInInfo);
            MessageProxy.sendEmptyMessage(40090009);
        }
    }

    @Override
    public void onSetAttendRemind(int resultCode, int attendRemind) {
        // On failure the stored remind setting is kept and a toast is shown.
        if (resultCode == 0) {
            updateRemindState(attendRemind);
        } else {
            AppUtils.showToast("操作失败");
        }
    }

    @Override
    public void onGetAttendRemind(int resultCode, int attendRemind) {
        // Applied whatever the code. After a failed request the parser passes Integer.MAX_VALUE,
        // which is not 1, so reminding is switched off.
        updateRemindState(attendRemind);
    }

    @Override
    public void onDailySignReceiveGift(int resultCode, List<SignInRewardInfo> catchRewardInfoList) {
        if (resultCode == 0) {
            MessageProxy.sendMessage(40090023, catchRewardInfoList);
        }
    }

    @Override
    public void onCashGiftCoupon(int resultCode, List<SignInRewardInfo> catchRewardInfoList) {
        if (resultCode == 0) {
            MessageProxy.sendMessage(40090024, catchRewardInfoList);
        }
    }

    private static void updateRemindState(int attendRemind) {
        // Only 1 means on, so 0 or any other value turns reminding off. Listeners are told through
        // a fixed message code.
        AppSettings.setSignInRemind(attendRemind == 1);
        MessageProxy.sendEmptyMessage(40000029);
    }

    public static void onDailySignIn(int rawCode, String rawData) {
        SignInInfo signInInfo = new SignInInfo();
        int parsedAttendDays = 0;
        int lastSignDt = 0;
        try {
            if (rawCode == 0) {
                JSONObject jsonObject = new JSONObject(rawData);
                // "_attendInfo" holds JSON as a string, so it is parsed a second time as its own
                // object. A missing key throws, and the forward below is skipped.
                String attendInfo = jsonObject.getString("_attendInfo");
                JSONObject attendJson = new JSONObject(attendInfo);
                int attendDays = attendJson.getInt("ad");              // 累计签到数
                int lastSignTime = attendJson.getInt("lst");           // 最近签到时间
                int rewardCount = attendJson.getInt("rc");             // 今日签到奖励数量
                String rewardHint = attendJson.getString("rh");        // 今日签到奖励
                int replenishSignCount = attendJson.getInt("rsc");     // 剩余可补签次数
                int maxSignCount = attendJson.getInt("msc");           // 当前最大连续登陆次数
                int rewardCountTomorrow = attendJson.getInt("rct");    // 明日签到奖励数量
                String rewardHintTomorrow = attendJson.getString("rht");// 明日签到奖励
                signInInfo.setAttendDays(attendDays);
                signInInfo.setLastSignDT(lastSignTime);
                signInInfo.setRewardCount(rewardCount);
                signInInfo.setRewardHint(rewardHint);
                signInInfo.setReplenishSignCount(replenishSignCount);
                signInInfo.setMaxSignCount(maxSignCount);
                signInInfo.setRewardCountTomorrow(rewardCountTomorrow);
                signInInfo.setRewardHintTomorrow(rewardHintTomorrow);
                parsedAttendDays = attendDays;
                lastSignDt = lastSignTime;
            }
            // With a nonzero code, the handler gets an empty SignInInfo and zeros for days and
            // time.
            if (sISignInResponse != null) sISignInResponse.onDailySignIn(rawCode, lastSignDt, parsedAttendDays, signInInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onQuerySignIn(int rawCode, String rawData) {
        SignInInfo signInInfo = new SignInInfo();
        int attendDays = 0;
        int lastSignDt = 0;
        try {
            if (rawCode == 0) {
                JSONObject jsonObject = new JSONObject(rawData);
                String attendInfo = jsonObject.getString("_attendInfo");
                JSONObject attendJson = new JSONObject(attendInfo);
                attendDays = attendJson.getInt("ad");                  // 累计签到数
                lastSignDt = attendJson.getInt("lst");                 // 最近签到时间
                int rewardCount = attendJson.getInt("rc");             // 今日签到奖励数量
                String rewardHint = attendJson.getString("rh");        // 今日签到奖励
                int replenishSignCount = attendJson.getInt("rsc");     // 剩余可补签次数
                int maxSignCount = attendJson.getInt("msc");           // 当前最大连续登陆次数
                signInInfo.setAttendDays(attendDays);
                signInInfo.setLastSignDT(lastSignDt);
                signInInfo.setRewardCount(rewardCount);
                // The query reply has no tomorrow fields, so today's count and hint are copied
                // into them.
                signInInfo.setRewardCountTomorrow(rewardCount);
                signInInfo.setRewardHint(rewardHint);
                signInInfo.setRewardHintTomorrow(rewardHint);
                signInInfo.setReplenishSignCount(replenishSignCount);
                signInInfo.setMaxSignCount(maxSignCount);
            }
            if (sISignInResponse != null) sISignInResponse.onQuerySignIn(rawCode, lastSignDt, attendDays, signInInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSetAttendRemind(int rawCode, String rawData) {
        // The value stays Integer.MAX_VALUE when the code is nonzero, and that is what the handler
        // receives.
        int attendRemind = Integer.MAX_VALUE;
        try {
            if (rawCode == 0) {
                JSONObject jsonObject = new JSONObject(rawData);
                attendRemind = jsonObject.getInt("_attendRemind");
            }
            if (sISignInResponse != null) sISignInResponse.onSetAttendRemind(rawCode, attendRemind);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onGetAttendRemind(int rawCode, String rawData) {
        int attendRemind = Integer.MAX_VALUE;
        try {
            if (rawCode == 0) {
                JSONObject jsonObject = new JSONObject(rawData);
                attendRemind = jsonObject.getInt("_attendRemind");
            }
            if (sISignInResponse != null) sISignInResponse.onGetAttendRemind(rawCode, attendRemind);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses "_list" whatever the code. It is a JSON array held as a string, and each entry gives
     * gift_id, type and gift_cnt. On any exception the handler gets null, and it sends the message
     * only when the code is 0.
     */
    public static void onDailySignReceiveGift(int rawCode, String rawData) {
        try {
            List<SignInRewardInfo> catchRewardInfoList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(rawData);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                SignInRewardInfo catchRewardInfo = new SignInRewardInfo();
                catchRewardInfo.setRewardId(jsonArray.getJSONObject(i).getInt("gift_id"));
                catchRewardInfo.setType(jsonArray.getJSONObject(i).getInt("type"));
                catchRewardInfo.setRewardCount(jsonArray.getJSONObject(i).getInt("gift_cnt"));
                catchRewardInfoList.add(catchRewardInfo);
            }
            sISignInResponse.onDailySignReceiveGift(rawCode, catchRewardInfoList);
        } catch (Exception e) {
            e.printStackTrace();
            sISignInResponse.onDailySignReceiveGift(rawCode, null);
        }
    }

    /**
     * Same parsing as onDailySignReceiveGift, but the list goes to the coupon handler and its own
     * message code.
     */
    public static void onCashGiftCoupon(int rawCode, String rawData) {
        try {
            List<SignInRewardInfo> catchRewardInfoList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(rawData);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                SignInRewardInfo catchRewardInfo = new SignInRewardInfo();
                catchRewardInfo.setRewardId(jsonArray.getJSONObject(i).getInt("gift_id"));
                catchRewardInfo.setType(jsonArray.getJSONObject(i).getInt("type"));
                catchRewardInfo.setRewardCount(jsonArray.getJSONObject(i).getInt("gift_cnt"));
                catchRewardInfoList.add(catchRewardInfo);
            }
            sISignInResponse.onCashGiftCoupon(rawCode, catchRewardInfoList);
        } catch (Exception e) {
            e.printStackTrace();
            sISignInResponse.onCashGiftCoupon(rawCode, null);
        }
    }
}
