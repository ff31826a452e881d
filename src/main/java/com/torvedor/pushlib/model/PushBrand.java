/*
 * Push channels a message or device can be attributed to.
 */
package com.torvedor.pushlib.model;

/**
 * 推送通道.
 */
public enum PushBrand {
    MIUI, EMUI, FLYME, OPPO, VIVO, JPUSH, UMENG
}
