/*
 * Channel-neutral push message: converters such as UmengMessageHandler.toPushMessage fill it from
 * a channel's own message type, and callbacks receive it. Fields a converter does not set keep
 * Java defaults, null or 0.
 */
package com.torvedor.pushlib.model;

/**
 * 一条推送消息.
 */
public class PushMessage {

    private String msgId;
    /**
     * Zero unless a converter sets it; the Umeng conversion never does.
     */
    private int notifyId;
    private String title;
    private String content;
    private String extra;
    private int notifyType;
    private String targetContent;
    /**
     * Source channel; getPlatform returns this same value.
     */
    private PushBrand brand;

    public String getMsgId() {
        return msgId;
    }

    /**
     * 同 {@link #getMsgId()}.
     */
    public String getMessageId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getTargetContent() {
        return targetContent;
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
    }

    public PushBrand getBrand() {
        return brand;
    }

    public void setBrand(PushBrand brand) {
        this.brand = brand;
    }

    /**
     * @return 消息来自的推送通道
     */
    public PushBrand getPlatform() {
        return brand;
    }
}
