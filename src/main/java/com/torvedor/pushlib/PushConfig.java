/*
 * Named accessors over PushKeys.KEYS for the vendor slots used here; a slot that was never set
 * reads null.
 */
package com.torvedor.pushlib;

/**
 * 按通道读取 {@link PushKeys} 中设置的 key.
 */
class PushConfig {

    static String getMiAppId() {
        return PushKeys.KEYS[0][0];
    }

    static String getMiAppKey() {
        return PushKeys.KEYS[0][1];
    }

    static String getFlymeAppId() {
        return PushKeys.KEYS[1][0];
    }

    static String getFlymeAppKey() {
        return PushKeys.KEYS[1][1];
    }

    static String getOppoAppKey() {
        return PushKeys.KEYS[2][0];
    }

    static String getOppoAppSecret() {
        return PushKeys.KEYS[2][1];
    }

    /**
     * Umeng uses slot 4, filled by the fifth setter, and only its first value.
     */
    static String getUmengAppKey() {
        return PushKeys.KEYS[4][0];
    }
}
