/*
 * Sends client-level requests through AppBootstrap.requestWithParams: config fetches, server
 * endpoint setup, keep-alive and disconnect, version checks, device and activity statistics,
 * quotas and user info. Besides the caller's arguments it reads device facts from android.os.Build
 * and the current user ID from MasterManager. setPesInfo also writes the pes endpoint back to the
 * master object. setGkDomain and setQuotas parse the request's returned string with
 * Boolean.valueOf, so only a case-insensitive "true" counts as success.
 */
package api.cpp.client;

import android.os.Build;
import android.text.TextUtils;

import booter.AppBootstrap;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configtable.Quota;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ClientRequests {

    /**
     * Maps Build.BRAND, compared ignoring case, to a code: xiaomi 1, huawei or honor 2, meizu 3,
     * vivo 5, oppo 6, anything else 4. For example, "HONOR" gives 2 and "samsung" falls through to
     * 4. Used only for _deviceTokenType in sendDeviceInfo.
     */
    private static int getBrandType() {
        String brand = Build.BRAND;
        if (brand.equalsIgnoreCase("xiaomi")) {
            return 1;
        } else if (brand.equalsIgnoreCase("huawei")
                || brand.equalsIgnoreCase("honor")) {
            return 2;
        } else if (brand.equalsIgnoreCase("meizu")) {
            return 3;
        } else if (brand.equalsIgnoreCase("vivo")) {
            return 5;
        }else if (brand.equalsIgnoreCase("oppo")) {
            return 6;
        } else {
            return 4;
        }
    }

    /**
     * fetchGkCfg and fetchWebCfg differ only in request name; the reason code is forwarded
     * unchanged.
     */
    public static void fetchGkCfg(int reason) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_reason", reason);
        AppBootstrap.requestWithParams("getGKCfg", value);
    }

    public static void fetchWebCfg(int reason) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_reason", reason);
        AppBootstrap.requestWithParams("getWebCfg", value);
    }


    public static boolean setGkDomain(String gkDomain, int gkPort) {
        /**
         * 客户端设置gk服务器域名和端口
         *
         * @param gkDomain: gk服务器域名
         * @param gkPort: gk服务器端口
         */
        String gkDomainStr = TextUtils.isEmpty(gkDomain) ? "203.0.113.1" : gkDomain;
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_gkDomain", gkDomainStr);
        value.put("_gkPort", gkPort);
        AppLogger.fatal(AppUtils.getCurrentProcessName(), "name=setGKDomain, para=" + value.toString());
        // A null result or any text other than "true" (case ignored) becomes false.
        return Boolean.valueOf(AppBootstrap.requestWithParams("setGKDomain", value));
    }

    public static void setPesInfo(int userId, long pesIP, int pesPort) {
        /**
         * 客户端设置pes服务器ip和端口
         *
         * @param userId: 用户ID
         * @param pesIP :pes服务器IP
         * @param pesPort: pes服务器端口
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userID", userId);
        // pesIP is a long, so the map holds a Long here rather than an Integer.
        value.put("_pesIP", pesIP);
        value.put("_pesPort", pesPort);
        AppLogger.fatal(AppUtils.getCurrentProcessName(), "name=setPesInfo, para=" + value.toString());

        AppBootstrap.requestWithParams("setPesInfo", value);

        // The master records the pes IP and port after the request is issued, whatever its
        // outcome.
        MasterManager.getMaster().setRealPesIP(pesIP);
        MasterManager.getMaster().setRealPesPort(pesPort);
    }

    public static void keepAlive() {
        /**
         * 网络保活请求接口
         *
         */
        AppBootstrap.requestWithParams("keepAlive", (Map<String, Object>) null);
    }

    public static void setStayModule(int stayModule) {
        /**
         * 设置所处模块信息
         *
         * @param stayModule: 所处模块信息
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_stayModule", stayModule);
        AppBootstrap.requestWithParams("setStayModule", value);
    }

    public static void disconnect() {
        /**
         * 断开网络连接请求
         *
         */
        AppBootstrap.requestWithParams("disconnect", (Map<String, Object>) null);
    }

    public static void getLatestVersion() {
        Map<String, Object> value = new HashMap<String, Object>();
        // The user ID is read from MasterManager at call time instead of being passed in;
        // getLatestVersionBeforeReg sends the phone OS instead.
        value.put("_userID", MasterManager.getMasterId());
        AppBootstrap.requestWithParams("getLatestVersion", value);
    }

    public static void getLatestVersionBeforeReg(int phoneOS) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_phoneOS", phoneOS);
        AppBootstrap.requestWithParams("getLatestVersionBeforeReg", value);
    }

    public static void sendAction(int userId, int actionType, String macAddr, String deviceToken) {
        /**
         * 发送行为代码到服务器
         *
         * @param userId: 用户ID
         * @param actionType: 行为id
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userID", userId);
        value.put("_actionType", actionType);
        value.put("_macAddr", macAddr);
        value.put("_deviceToken", deviceToken);
        // The device model from Build.MODEL is added on top of the four arguments.
        value.put("_phoneType", Build.MODEL);
        AppBootstrap.requestWithParams("sendAction", value);
    }

    public static void addActiveStatistics(int userFrom, int clientVersion, String phoneType, String imei, String mac, String deviceToken, int networkType, String phoneOSVersion) {
        /**
         * 添加活跃统计信息
         *
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userFrom", userFrom);
        value.put("_clientVersion", clientVersion);
        value.put("_phoneType", phoneType);
        value.put("_imei", imei);
        value.put("_mac", mac);
        value.put("_deviceToken", deviceToken);
        value.put("_networkType", networkType);
        value.put("_phoneOSVersion", phoneOSVersion);
        // _phoneOS is fixed at 1 whatever the caller passes; the map is logged before sending,
        // under the request name addActiveStatisticalInfo.
        value.put("_phoneOS", 1);
        AppLogger.i("addActiveStatisticalInfo", value.toString());
        AppBootstrap.requestWithParams("addActiveStatisticalInfo", value);
    }


    public static void sendDeviceInfo(String deviceToken) {
        /**
         * 发送设备信息到服务器
         *
         */
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_deviceTokenType", getBrandType());
        // A null token is sent as an empty string, so this key always holds a String.
        value.put("_deviceToken", deviceToken == null ? "" : deviceToken);
        AppBootstrap.requestWithParams("sendDeviceInfo", value);
    }

    public static void queryInitData() {
        /**
         * 查询初始化数据
         *
         */
        AppBootstrap.requestWithParams("queryInitData", (Map<String, Object>) null);
    }

    public static boolean setQuotas(List<Quota> quotas) {
        /**
         * 设置Quota数据
         *
         */
        Map<String, Object> value = new HashMap<String, Object>();
        // The list is copied before iterating; a null list throws NullPointerException here.
        List<Quota> cfg = new ArrayList<Quota>(quotas);
        JSONArray jsonArray = new JSONArray();
        for (Quota q : cfg) {
            // Each quota contributes its toStr() text, so two quotas give a two-string array; the
            // JSONArray object itself is stored under "quotas", a key with no leading underscore.
            jsonArray.put(q.toStr());
        }
        value.put("quotas", jsonArray);

        // When JNI is not initialized, no request is made and the literal "true" is parsed
        // instead, so the method reports success.
        boolean result = Boolean.valueOf(AppBootstrap.isJniInitialized() ? AppBootstrap.requestWithParams("setQuotas", value) : "true");
        return result;
    }

    public static void setUserInfo(String userName, int gender, int phoneOS) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userName", userName);
        value.put("_gender", gender);
        value.put("_phoneOS", phoneOS);
        AppBootstrap.requestWithParams("setUserInfo", value);
    }
}
