/*
 * Describes one gift message for the scrolling bulletin: message id, sender and receiver ids,
 * text, receive time, product id, count, status, priority, the GiftNotifyData sender and an icon
 * resource. Instances are made through Builder, which fills everything except status and priority;
 * status starts at 2 and priority at 0 until their setters run. Two bulletins are equal when id,
 * sender id and receiver id match, and hashCode mixes the same three values, while ordering
 * through compareTo looks at the id alone.
 */
package chatroom.core.model;

import message.data.GiftNotifyData;

/**
 * <p>礼物信息在大屏幕上的滚动公告业务对象
 * <p>
 */
public class GiftMessageBulletin implements Comparable {
    /** 礼物消息ID */
    private long id;
    /** 礼物赠送者 */
    private int sendFromId;
    /** 礼物赠送给谁 */
    private int sendToId;
    /** 消息内容 */
    private String content;
    /** 消息接收时间 */
    private long receivedTime;
    /** 礼物ID */
    private int productId;
    /** 礼物数量 */
    private int count;
    /** 此消息的状态 */
    private int status = 2;
    /** 礼物的发送者*/
    private GiftNotifyData sender;
    /**礼物消息优先级*/
    private int priority;
    /** 图标资源（魔指公告按等级给出） */
    private int icon;

    /**
     * Collects values through chainable with-methods, each returning this same builder; fields
     * never set stay 0 or null, except content, which the constructor sets.
     */
    public static final class Builder {
        private int sendFromId;
        private int sendToId;
        private long receivedTime;
        private int productId;
        private int count;
        private GiftNotifyData sender;
        private long id;
        private String content;
        private int icon;

        /**
         * content starts empty; withContent sets it (the magic-finger bulletin puts the user's name there).
         */
        public Builder(long id) {
            this.id = id;
            this.content = "";
        }


        public Builder withSendFromId(int sendFromId) {
            this.sendFromId = sendFromId;
            return this;
        }

        public Builder withSendToId(int sendToId) {
            this.sendToId = sendToId;
            return this;
        }

        public Builder withReceivedTime(long receivedTime) {
            this.receivedTime = receivedTime;
            return this;
        }

        public Builder withProductId(int productId) {
            this.productId = productId;
            return this;
        }

        public Builder withCount(int count) {
            this.count = count;
            return this;
        }

        public Builder withSender(GiftNotifyData sender) {
            this.sender = sender;
            return this;
        }

        public Builder withContent(String content) {
            this.content = content;
            return this;
        }

        public Builder withIcon(int icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Creates a fresh bulletin on each call, so one builder can produce several; the
         * GiftNotifyData reference is handed over as is, not copied.
         */
        public GiftMessageBulletin build() {
            GiftMessageBulletin GiftMessageBulletinBO = new GiftMessageBulletin();
            GiftMessageBulletinBO.setId(id);
            GiftMessageBulletinBO.setSendToId(sendToId);
            GiftMessageBulletinBO.setContent(content);
            GiftMessageBulletinBO.setProductId(productId);
            GiftMessageBulletinBO.setCount(count);
            GiftMessageBulletinBO.sendFromId = this.sendFromId;
            GiftMessageBulletinBO.receivedTime = this.receivedTime;
            GiftMessageBulletinBO.sender=this.sender;
            GiftMessageBulletinBO.icon = this.icon;
            return GiftMessageBulletinBO;
        }
    }

    /**
     * Casts the argument, so passing anything other than a GiftMessageBulletin throws
     * ClassCastException, and null throws NullPointerException inside compareIdTo.
     */
    @Override
    public int compareTo(Object o) {
        return compareIdTo((GiftMessageBulletin) o);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSendFromId() {
        return sendFromId;
    }

    public void setSendFromId(int sendFromId) {
        this.sendFromId = sendFromId;
    }

    public int getSendToId() {
        return sendToId;
    }

    public void setSendToId(int sendToId) {
        this.sendToId = sendToId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public GiftNotifyData getSender() {
        return sender;
    }

    public int getIcon() {
        return icon;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Compares only id, sender id and receiver id; content, time, product, count, status, priority
     * and icon play no part, so bulletins differing only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GiftMessageBulletin)) return false;

        GiftMessageBulletin that = (GiftMessageBulletin) o;

        if (getId() != that.getId()) return false;
        if (getSendFromId() != that.getSendFromId()) return false;
        return getSendToId() == that.getSendToId();

    }

    /**
     * Folds the 64-bit id into 32 bits by xoring its high half into its low half, then mixes in
     * the sender and receiver ids with the multiplier 31. Example: id 1, sender 2, receiver 3
     * gives 1, then 31*1+2 = 33, then 31*33+3 = 1026.
     */
    @Override
    public int hashCode() {
        int result = (int) (getId() ^ (getId() >>> 32));
        result = 31 * result + getSendFromId();
        result = 31 * result + getSendToId();
        return result;
    }

    /**
     * Orders ascending by id with Long.compare, which avoids the overflow a subtraction of two
     * longs could give; id 5 against id 9 returns a negative value, so 5 sorts first. Sender and
     * receiver ids do not affect the order.
     */
    public int compareIdTo(GiftMessageBulletin another) {
        return Long.compare(id, another.id);
    }

    /**
     * Prints id, sender and receiver ids, content, receive time, product id and count; status,
     * priority, the sender object and icon are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GiftMessageBulletinBO{");
        sb.append("mID=").append(id);
        sb.append(", mSendFromID=").append(sendFromId);
        sb.append(", mSendToID=").append(sendToId);
        sb.append(", mContent='").append(content).append('\'');
        sb.append(", mReceivedTime=").append(receivedTime);
        sb.append(", mProductID=").append(productId);
        sb.append(", mCount=").append(count);
        sb.append('}');
        return sb.toString();
    }
}
