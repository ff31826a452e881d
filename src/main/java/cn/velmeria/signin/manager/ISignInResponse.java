package cn.velmeria.signin.manager;

import java.util.List;

import cn.velmeria.signin.model.SignInInfo;
import cn.velmeria.signin.model.SignInRewardInfo;

/**
 * 签到相关的服务端应答.
 */
public interface ISignInResponse {

    void onDailySignIn(int resultCode, int lastSignDt, int attendDays, SignInInfo signInInfo);

    void onQuerySignIn(int resultCode, int lastSignDt, int attendDays, SignInInfo signInInfo);

    void onSetAttendRemind(int resultCode, int attendRemind);

    void onGetAttendRemind(int resultCode, int attendRemind);

    void onDailySignReceiveGift(int resultCode, List<SignInRewardInfo> catchRewardInfoList);

    void onCashGiftCoupon(int resultCode, List<SignInRewardInfo> catchRewardInfoList);
}
