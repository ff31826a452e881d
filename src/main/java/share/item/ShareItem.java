/*
 * Describes one entry in a share menu: its title, channel, message type, and the dispatcher
 * payload that carries out the share. The entry is built through a constructor, and afterwards
 * only its title and channel can be changed.
 */
package share.item;

import common.widget.RoundImageButton;

import share.ShareDispatcher;

/***********分享item**************/
public class ShareItem {
    private String title; //菜单名字
    private RoundImageButton.ButtonOptions button; //菜单按钮
    private int channel;  //渠道
    private boolean selected = false; //被选中
    private ShareDispatcher payload;//作用载体
    private int messageType; //分享类型


    public ShareItem() {

    }

    public ShareItem(String title, int channel, ShareDispatcher payload) {
        this.title = title;
        this.channel = channel;
        this.payload = payload;
    }

    /**
     * Copies messageType into the payload as its request code so the dispatcher and this item
     * agree on the type; a null payload throws NullPointerException here, while the three-argument
     * constructor accepts null and leaves messageType at 0.
     */
    public ShareItem(String title, int channel, ShareDispatcher payload, int messageType) {
        this.title = title;
        this.channel = channel;
        this.payload = payload;
        this.payload.setRequestCode(messageType);
        this.messageType = messageType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getMessageType() {
        return messageType;
    }

    public ShareDispatcher getPayload() {
        return payload;
    }

    public RoundImageButton.ButtonOptions getButton() {
        return button;
    }
}
