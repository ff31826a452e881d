// Stand-in for the vivo push SDK (com.vivo.push): push is not rebuilt; nothing registers and there is no registration id.
package com.vivo.push.model;

/**
 * Unlike the vivo class, this has no setters, so every getter gives null or zero.
 */
public class UPSNotificationMessage {
    private long msgId;
    private String title;
    private String content;
    private String skipContent;
    private String tragetContent;
    private int notifyType;

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public String getTragetContent() {
        return tragetContent;
    }

    public int getNotifyType() {
        return notifyType;
    }
}
