/*
 * Enumerates numeric server-config codes and reads or writes their values through ServerConfig's
 * provider, falling back to defaults when no provider is set. Each constant registers its code in
 * a SparseArray as it is built, so fromCode and isDefined look constants up by code. Values are
 * stored as text, and the getters turn them into ints, comma-separated int lists or open/close
 * booleans.
 */
package common.config2;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Negative codes mark special keys; UNDEFINE is what fromCode returns for an unknown code.
 */
public enum ConfigKey {

    //--------
    // 基
    //--------
    UNDEFINE(-3), LUT(-2), ALL(-1),
    TOKEN(0),

    //---------------
    // 项目定义的key
    //---------------
    TTL(44),//房间生命倒计时时间
    CMC_PAY_APP_ID(10),//移动appId
    CHAT_ROOM_MAX_CHARGE(12),//聊天室最大收费(语音房最大收费)
    RANDOM_MATCH_WAITING_TIME(15),//随机匹配等待时间
    COUNTRYRULES_XML_TOKEN(16),//国家规则。
    GIFT_CONFIG_TOKEN(31),//礼物表数据国际化
    CHAT_ROOM_LIKE_INTERVAL(18),//点赞时间间隔
    SHARE_CONTENT_DEFAULT(19),//分享文案国际化
    REGIONS_XML_TOKEN(20),//大区表国际化
    SEARCH_LABLE_TOKEN(27),//搜索语音房时搜索发现标签
    SHARE_WEIBO_IMG(30),//微博分享图片
    /**
     * Shares code 31 with GIFT_CONFIG_TOKEN; being built later, this constant is the one
     * fromCode(31) returns, and both read the same stored value.
     */
    GIFT_CONFIG_TOKEN_NEW(31),//礼物表数据
    WEIXIN_LANCHER_APP_OPEN(32),//微信小程序优先入口开关
    INVITE_FRIEND_TITLE(33),//邀请好友标题
    INVITE_FRIEND_CONTENT(34),//邀请好友描述
    JOIN_CHATROOM_TITLE(35),//加入语音房标题
    JOIN_CHATROOM_CONTENT(36),//加入语音房描述
    PROMOTION_URL(37),//渠道推广URL
    DYNAMIC_EMOJI_UPDATE_TOKEN(38),//动态表情更新token
    CONFIG_TABLES_XML_TOKEN(41),//动态配置下发
    TRADE_REASON_CONFIG_TOKEN(42),//交易标签国际化
    ROOM_RECORD_DURATION(45),//房间录制时间
    TASK_TIME_LIMIT_TEXT_NEW(46),//任务配置表国际化
    APP_LIST_OPEN(47),//应用列表开关
    BUY_COINS_LIST(50),//购买金币列表国际化
    COINS_EXPIRE_MONTH(51),//钻石过期时间
    CHAT_ROOM_RECORD_COUNT(52),//房间录制限制
    WEIXIN_PAY_OPEN(53),//微信盘公众号打款开关
    TORVEDOR_OFFICIAL_TIP(54),//官方团队身份标记
    ROOKIE_LEVEL(55),//msn显示新手限制等级
    EXCHANGE_ENTITY_SWITCH(57),//钻石兑换实物开关
    TASK_INVITE_REWARD(59),//邀请好友礼包活动
    OFFICIAL_MENU_TOKEN(61),//首页标签国际化
    MATCHING_COUNT_MULTIPLE(62),//触发匹配弹框的次数递增倍数
    COINS_DISCOUNT_TOKEN(63),//钻石折扣国际化
    CONFIG_TABLES_XML_MD5(64),//动态配置MD5
    DANMAKU_SEND_INTERVAL(67),//弹幕发送间隔
    GROUP_SHARE_TEXT_TITLE(68),//讨论组分享文字标题
    GROUP_SHARE_TEXT_CONTENT(69),//讨论组分享文字内容
    CHALLENGE_RES_INTERVAL(71),//挑战赛请求结果时间间隔
    GROUP_VOICE_QUIET_TIME(72),//聊天间隔时间
    PAYECO_OPEN(73),//PAYECO开关
    DYNAMIC_BG_OPEN(74),//动态背景开关
    PWD_FAIL_WAITING_SECONDS(76),//密码流失，锁定时间
    DATASAVER_CHANNELS(77),//流量节省模式可以采用图片降采样的渠道
    MAGIC_COST_COINS(78),//开关魔法需要的钻石
    MAGIC_IS_DISCOUNT(79),//魔法是否限时打折
    SERVER_UPDATE_GIFT_URL(80),//动态下发礼物
    PUBLIC_ROOM_LIMIT_LEVEL(81),//开通公开房间的等级限制
    MAGIC_OPEN(82),//打开或关闭魔法
    GIFT_PACKS_URL(83),//礼包表
    ENABLE_SOLO_MODE(84),//是否开启单排
    ENABLE_2016_FESTIVAL_TASK(85),//增加七夕任务标题
    DISTRIBUTE_GIFT_POSTSCRIPT(86),//用户下发完礼物后的附言
    DYNAMIC_BG_WEALTH_LIMIT(87),//动态背景房间贡献限制
    DYNAMIC_BG_ONLINE_LIMIT(88),//动态背景房间在线人数限制
    ROOM_LONG_PRESS_GIFT_LIST(89),//房间长按礼物ID列表
    ENABLE_QUICK_LIMIT_FORBID(90),//快捷功能是否禁言房主
    ENABLE_SHAKE_CHANGE_SEAT(91),//是否开启随机换座
    SINGLE_MATCH_GET_INTO(92),//语音房匹配单人进房
    MATCH_GAME_SCENE_TOKEN(93),//玩法场景token
    CHAT_ROOM_THUMB_UP_FLOWER(94),//点赞大屏开关
    FRAMEWORK_FIRST_SCREEN(97),//调整首屏弹框的顺序
    ROOM_BG_LIMIT(100),//房间背景限制
    JOIN_MUSIC_ROOM_TITLE(101),//伴音房分享标题
    JOIN_MUSIC_ROOM_CONTENT(102),//伴音房分享文案
    ACCOMPANY_ROOM_ADD_ACCOMPANY_VALUE(103),//伴音房加成值
    ACCOMPANY_ROOM_ADD_ACCOMPANY_TIME(104),//S-VIP享受伴音房加成时间
    MOVIE_PICKER_MAX_DURATION(106),//音视频小于此时长不显示倍速
    ROOM_IS_USE_SVGA_ANIM(107),//动画云端可控
    DRESS_VIP_FREE_GOLE(108),//VIP免费礼物大礼包
    PET_GIVE_TAB_OPEN(110),//宠物赠送选项卡开关
    VOICE_INTRO_IS_AMR_OR_MP3(111),//公聊使用 AMR 还是 MP3，0AMR  1MP3
    OFFLINE_FRIENDS_LIST_TITLE(112),//离线好友列表标题
    CP_PET_GET_DAYS(113),//CP宠物领取天数
    CP_PET_GET_ACCOMPANY_VALUE(114),//CP宠物领取亲密值
    PROFILE_NOT_SHOW_GIFT_ID_LIST(115),//个人资料页不展示礼物列表
    MASTER_AND_APPRENTICE(116),//师徒配置
    INVITED_GIFT(117),//被邀请者奖励礼物
    INVITED_LEVEL_NOT_ENOUGH(118),//被邀请人等级不足提示
    CHAT_HALL_VISIBILITY_LEVEL(119),//大厅入口可见等级
    FRIEND_SELECT_MAX_COUNT(120),//最大邀请人数
    ;

    private int code;

    /**
     * Registering from the constructor works because the map lives in the nested KeyRegistry
     * class, initialized on first use; an enum constructor cannot touch its own enum's
     * non-constant static fields.
     */
    ConfigKey(int code) {
        this.code = code;

        KeyRegistry.map.put(code, this);
    }

    private static class KeyRegistry {

        static SparseArray<ConfigKey> map = new SparseArray<>();

    }

    /**
     * Returns the code, so string concatenation shows the number rather than the constant name.
     */
    @Override
    public String toString() {
        return String.valueOf(code);
    }

    public int getCode() {
        return code;
    }

    /**
     * Never returns null: an unregistered code maps to UNDEFINE.
     */
    public static ConfigKey fromCode(int code) {

        ConfigKey key = KeyRegistry.map.get(code);
        if (key == null) {
            return UNDEFINE;
        }

        return key;
    }

    /**
     * True for every registered code, including the negative special ones.
     */
    public static boolean isDefined(int code) {

        ConfigKey key = KeyRegistry.map.get(code);
        return key != null;
    }

    /**
     * The value is stored as String.valueOf(value), so a null value becomes the text "null";
     * without a provider nothing is stored.
     */
    public static void setRemoteValue(ConfigKey key, Object value) {
        if (ServerConfig.getProvider() != null) {
            ServerConfig.getProvider().setValue(key.getCode(), String.valueOf(value));
        }
    }

    /**
     * An empty stored value counts as absent: "" gives defaultValue, while "abc" is returned as
     * is.
     */
    public static String getString(ConfigKey key, String defaultValue) {

        if (ServerConfig.getProvider() != null) {
            String value = ServerConfig.getProvider().getValue(key.getCode(), "");

            return TextUtils.isEmpty(value) ? defaultValue : value;
        }

        return defaultValue;
    }

    /**
     * With a provider, an empty or non-numeric value gives defaultValue, for example "12" gives 12
     * and "" gives the default; with no provider the result is 0.
     */
    public static int getInt(ConfigKey key, int defaultValue) {

        int value = 0;

        if (ServerConfig.getProvider() != null) {
            String v = ServerConfig.getProvider().getValue(key.getCode(), "");
            try {
                value = Integer.parseInt(v);
            } catch (Exception e) {
                value = defaultValue;
            }
        }

        return value;
    }

    /**
     * Text such as "3,5,8" becomes [3, 5, 8], written into the caller's list after clearing it
     * when one is given; an empty stored value leaves the default untouched, and a non-numeric
     * item throws NumberFormatException to the caller.
     */
    public static List<Integer> getIntList(ConfigKey key, List<Integer> defaultValue) {

        List<Integer> intList = defaultValue == null ? new ArrayList<>() : defaultValue;
        if (ServerConfig.getProvider() != null) {

            String listGson = ServerConfig.getProvider().getValue(key.getCode(), "");
            if (!"".equals(listGson)) {
                String[] arrays = listGson.split(",");
                if (arrays != null && arrays.length > 0) {
                    intList.clear();
                    for (String str : arrays) {
                        intList.add(Integer.parseInt(str));
                    }
                }
            }
        }
        return intList;
    }

    /**
     * Only the text "open", in any case, means true; defValue is passed to the provider as "open"
     * or "close" as its default, and with no provider the result is false whatever defValue is.
     */
    public static boolean getBoolean(ConfigKey key, boolean defValue) {

        boolean open = defValue;

        if (ServerConfig.getProvider() != null) {

            String value = ServerConfig.getProvider().getValue(key.getCode(), defValue ? "open" : "close");

            try {
                open = "open".equalsIgnoreCase(value);
            } catch (Exception e) {
            }

        } else {
            open = false;
        }

        return open;
    }

}
