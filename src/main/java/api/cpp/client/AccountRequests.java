/*
 * Builds a parameter map for each account operation and passes it to
 * AppBootstrap.requestWithParams under a fixed request name. The operations cover account lookup,
 * registration, activation, password checks and changes, login and logout, phone binding, SMS
 * verification codes and location reporting. Every method creates a fresh HashMap, so no state is
 * shared and calls may come in any order. Keys are underscore-prefixed strings that must match
 * what each request name expects. No method returns anything, so any value returned by
 * requestWithParams is ignored here.
 */
package api.cpp.client;

import booter.AppBootstrap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing here validates arguments: null strings are stored as null map values, which HashMap
 * permits, and int arguments are autoboxed to Integer.
 */
public class AccountRequests {

    /**
     * Sends the same two keys as queryUserIdByAccount and checkAccountId, so the request name
     * string is the only thing that tells the three apart.
     */
    public static void queryAccountEx(String account, int accountType) {
        /**
         * 基于account查询用户信息
         *
         * @param account: 账号
         * @param accountType:账号类型
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_account", account);
        value.put("_accountType", accountType);
        AppBootstrap.requestWithParams("queryAccountEx", value);
    }

    public static void queryUserIdByAccount(String account, int accountType) {
        /**
         * 根据账号查询userID
         *
         * @param account: 账号
         * @param accountType:账号类型
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_account", account);
        value.put("_accountType", accountType);
        // requestWithParams receives this literal, not the Java method name, and the literal is
        // spelled with capital ID ("queryUserIDByAccount"), so renaming the method leaves the
        // request unchanged but editing this string does not.
        AppBootstrap.requestWithParams("queryUserIDByAccount", value);
    }

    /**
     * Copies the twelve arguments one-to-one into twelve keys; activeAccount sends the same first
     * eleven without _verifyCode, and regThirdAccount adds _phoneNum.
     */
    public static void regAccount(String account, int accountType, String userPwd,
                                  String deviceType, int deviceOS, String deviceOSVersion,
                                  String deviceToken, int userFrom, String mac, String imei,
                                  int clientVersion, String verifyCode) {
        /**
         * 注册账号
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_account", account);
        value.put("_accountType", accountType);
        value.put("_userPwd", userPwd);
        value.put("_deviceType", deviceType);
        value.put("_deviceOS", deviceOS);
        value.put("_deviceOSVersion", deviceOSVersion);
        value.put("_deviceToken", deviceToken);
        value.put("_userFrom", userFrom);
        // mac and imei go under upper-case keys _MAC and _IMEI, whereas addActiveStatistics in
        // ClientRequests spells its keys _mac and _imei; each spelling belongs to its own request.
        value.put("_MAC", mac);
        value.put("_IMEI", imei);
        value.put("_clientVersion", clientVersion);
        value.put("_verifyCode", verifyCode);
        AppBootstrap.requestWithParams("regAccount", value);
    }

    /**
     * Mirrors regAccount field for field, except that no verification code is sent.
     */
    public static void activeAccount(String account, int accountType, String userPwd,
                                     String deviceType, int deviceOS, String deviceOSVersion,
                                     String deviceToken, int userFrom, String mac,
                                     String imei, int clientVersion) {
        /**
         *
         * 激活账号
         *
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_account", account);
        value.put("_accountType", accountType);
        value.put("_userPwd", userPwd);
        value.put("_deviceType", deviceType);
        value.put("_deviceOS", deviceOS);
        value.put("_deviceOSVersion", deviceOSVersion);
        value.put("_deviceToken", deviceToken);
        value.put("_userFrom", userFrom);
        value.put("_MAC", mac);
        value.put("_IMEI", imei);
        value.put("_clientVersion", clientVersion);
        AppBootstrap.requestWithParams("activeAccount", value);
    }

    /**
     * The password goes under _pwd here, not under _userPwd as in the registration requests.
     */
    public static void checkPwd(String account, int accountType, String pwd) {
        /***
         * 核对密码
         ***/
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_account", account);
        value.put("_accountType", accountType);
        value.put("_pwd", pwd);
        AppBootstrap.requestWithParams("checkPwd", value);
    }

    /**
     * Identifies the user by numeric ID plus an auth key rather than by account and password; the
     * network type code is passed through unchanged.
     */
    public static void login(int userId, String loginAuthKey, int clientVersion, int netType) {
        /**
         * @param userId：用户ID
         * @param loginAuthKey：登陆验证码
         * @param clientVersion：客户端版本号
         * @param netType：网络类型
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userID", userId);
        value.put("_loginAuthKey", loginAuthKey);
        value.put("_clientVersion", clientVersion);
        value.put("_netType", netType);
        AppBootstrap.requestWithParams("login", value);
    }

    public static void logout(int userId) {
        /**
         * 注销
         *
         * @param userId：用户ID
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userID", userId);
        AppBootstrap.requestWithParams("logout", value);
    }

    public static void bindPhone(int userId, String bindPhone) {
        /**
         * 绑定手机
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userID", userId);
        value.put("_bindPhone", bindPhone);
        AppBootstrap.requestWithParams("bindPhone", value);
    }

    /**
     * Sends bindPhone's _userID and _bindPhone keys plus _verifyCode; the number is passed again
     * rather than remembered because this class keeps no state between calls.
     */
    public static void confirmBindPhone(int userId, String bindPhone, String verifyCode) {
        /**
         * 确认绑定手机
         *
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userID", userId);
        value.put("_bindPhone", bindPhone);
        value.put("_verifyCode", verifyCode);
        AppBootstrap.requestWithParams("confirmBindPhone", value);
    }

    /**
     * checkVerifyCode uses the same _phoneNum and _requestType keys and adds _verifyCode.
     */
    public static void requestVerifyCode(String phoneNum, int requestType) {
        /**
         * 请求短信验证码
         *
         * @param phoneNum 电话号码
         * @param requestType 请求类型
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_phoneNum", phoneNum);
        value.put("_requestType", requestType);
        AppBootstrap.requestWithParams("requestVerifyCode", value);
    }

    public static void checkVerifyCode(String phoneNum, String verifyCode, int requestType) {
        /**
         * 校验短信验证码
         * @param phoneNum：电话号码
         * @param verifyCode：验证码
         * @param requestType：请求类型
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_phoneNum", phoneNum);
        value.put("_verifyCode", verifyCode);
        value.put("_requestType", requestType);
        AppBootstrap.requestWithParams("checkVerifyCode", value);
    }

    /**
     * The old and new passwords go into two separate keys exactly as given; nothing on this side
     * compares or transforms them.
     */
    public static void setPasswd(int userId, String oldPasswd, String newPasswd) {
        /**
         * 设置密码
         * @param userId：用户ID
         * @param oldPasswd：旧密码
         * @param newPasswd：新密码
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userID", userId);
        value.put("_oldPasswd", oldPasswd);
        value.put("_newPasswd", newPasswd);
        AppBootstrap.requestWithParams("setPasswd", value);

    }

    /**
     * Unlike setPasswd, identifies the user by phone number and SMS code instead of user ID and
     * old password.
     */
    public static void forgetPasswd(String phoneNum, String verifyCode, String newPasswd) {
        /**
         * 忘记密码，重设密码
         * @param phoneNum：手机号码
         * @param verifyCode：验证码
         * @param newPasswd：新密码
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_phoneNum", phoneNum);
        value.put("_verifyCode", verifyCode);
        value.put("_newPasswd", newPasswd);
        AppBootstrap.requestWithParams("forgetPasswd", value);

    }

    /**
     * The two text fields are nested inside one JSON string, while the coordinates are sent as
     * plain strings, a different shape from every other request in this class.
     */
    public static void reportLocation(String city, String geoAddr, double longitude, double latitude) {
        /**
         * 上报用户位置
         * @param city：城市
         * @param geoAddr：地址
         * @param longitude: 经度
         * @param latitude: 纬度
         */
        Map<String, Object> value = new HashMap<String, Object>();
        // Only city and geo_addr go into the JSON; org.json's put with a null value removes the
        // key, so a null city yields an object without "city".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city", city);
            jsonObject.put("geo_addr", geoAddr);
        } catch (JSONException e) {
            // A JSONException is only printed; execution continues and the request is still sent
            // with whatever the object holds.
            e.printStackTrace();
        }

        // The object is serialized to text before it is stored, so _location holds a String such
        // as {"city":"X","geo_addr":"Y"} rather than a JSONObject.
        value.put("_location", jsonObject.toString());
        // String.valueOf gives Java's shortest double text, e.g. 116.4 becomes "116.4" and 30
        // becomes "30.0", so these two values are Strings, not boxed Doubles.
        value.put("_longitude", String.valueOf(longitude));
        value.put("_latitude", String.valueOf(latitude));
        AppBootstrap.requestWithParams("reportLocation", value);
    }

    public static void checkAccountId(String account, int accountType) {
        /**
         * 检查账号
         *
         * @param account: 账号
         * @param accountType:账号类型
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_account", account);
        value.put("_accountType", accountType);
        // The request name ends in capital ID ("checkAccountID"), unlike the method name.
        AppBootstrap.requestWithParams("checkAccountID", value);
    }

    /**
     * Passes null instead of a parameter map, unlike the parameterless calls in WerewolfRequests,
     * which pass an empty HashMap; no user ID is included.
     */
    public static void hasPasswd() {
        /**
         * 是否有密码
         *
         */
        AppBootstrap.requestWithParams("hasPasswd", (Map<String, Object>) null);
    }

    /**
     * Besides the account and its type, also sends the phone number under _phoneNum.
     */
    public static void requestThirdAccountVerifyCode(String account, int accountType, String phoneNum) {
        /**
         * 请求第三方账号验证码
         *
         * @param account: 账号
         * @param accountType:账号类型
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_account", account);
        value.put("_accountType", accountType);
        value.put("_phoneNum", phoneNum);
        AppBootstrap.requestWithParams("requestThirdAccountVerifyCode", value);
    }

    /**
     * Sends regAccount's keys plus _phoneNum, thirteen in all; the upper-case MAC and IMEI
     * parameters map to the same _MAC and _IMEI keys.
     */
    public static void regThirdAccount(String account, int accountType, String phoneNum, String userPwd,
                                       String deviceType, int deviceOS, String deviceOSVersion,
                                       String deviceToken, int userFrom, String MAC, String IMEI,
                                       int clientVersion, String verifyCode) {
        /**
         * 注册第三方账号
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_account", account);
        value.put("_accountType", accountType);
        value.put("_phoneNum", phoneNum);
        value.put("_userPwd", userPwd);
        value.put("_deviceType", deviceType);
        value.put("_deviceOS", deviceOS);
        value.put("_deviceOSVersion", deviceOSVersion);
        value.put("_deviceToken", deviceToken);
        value.put("_userFrom", userFrom);
        value.put("_MAC", MAC);
        value.put("_IMEI", IMEI);
        value.put("_clientVersion", clientVersion);
        value.put("_verifyCode", verifyCode);
        AppBootstrap.requestWithParams("regThirdAccount", value);
    }
}
