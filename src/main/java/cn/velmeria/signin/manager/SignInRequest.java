/*
 * Sends sign-in commands through PpcpRequestProxy by command name, with a parameter map or null.
 * Each method returns nothing, and no reply is handled here.
 */
package cn.velmeria.signin.manager;

import cn.velmeria.common.torvedor.utils.PpcpRequestProxy;

import java.util.HashMap;
import java.util.Map;

public class SignInRequest {

    /**
     * 签到
     */
    public static void dailySignIn() {
        PpcpRequestProxy.request("dailySignIn", null);
    }

    /**
     * 查询签到
     */
    public static void querySignIn() {
        PpcpRequestProxy.request("querySignIn", null);
    }

    /**
     * 修改签到提醒
     * @param attendRemind 是否开启提醒 0:关闭 1:开启
     */
    public static void setAttendRemind(int attendRemind) {
        Map<String, Object> map = new HashMap<>();
        // The same key that SignInResponse reads back from the reply.
        map.put("_attendRemind", attendRemind);
        PpcpRequestProxy.request("setAttendRemind", map);
    }

    /**
     * 查询签到提醒
     */
    public static void getAttendRemind() {
        PpcpRequestProxy.request("getAttendRemind", null);
    }

    public static void cashGiftCoupon() {
        PpcpRequestProxy.request("cashGiftCoupon", null);
    }

}
