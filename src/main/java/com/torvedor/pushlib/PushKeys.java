/*
 * Static store for push channel credentials: eight slots of two strings each, filled by the public
 * setters at startup and read through PushConfig.
 */
package com.torvedor.pushlib;

/**
 * 各推送通道的 appId/appKey (或 appKey/appSecret), 由应用启动时设置.
 * 顺序: 1 小米, 2 魅族, 3 OPPO, 4 vivo, 5 友盟, 6 极光, 7 华为, 8 备用.
 */
public class PushKeys {

    /**
     * Package-private so PushConfig can read it; every entry is null until its setter runs.
     */
    static final String[][] KEYS = new String[8][2];

    /**
     * Overwrites both values of a slot, so calling a setter again replaces the earlier pair.
     */
    private static void set(int index, String first, String second) {
        KEYS[index][0] = first;
        KEYS[index][1] = second;
    }

    /**
     * Setter names are ordinal: the first maps to index 0 and the eighth to index 7.
     */
    public static void setFirstVendorKeys(String first, String second) {
        set(0, first, second);
    }

    public static void setSecondVendorKeys(String first, String second) {
        set(1, first, second);
    }

    public static void setThirdVendorKeys(String first, String second) {
        set(2, first, second);
    }

    public static void setFourthVendorKeys(String first, String second) {
        set(3, first, second);
    }

    public static void setFifthVendorKeys(String first, String second) {
        set(4, first, second);
    }

    public static void setSixthVendorKeys(String first, String second) {
        set(5, first, second);
    }

    public static void setSeventhVendorKeys(String first, String second) {
        set(6, first, second);
    }

    public static void setEighthVendorKeys(String first, String second) {
        set(7, first, second);
    }
}
