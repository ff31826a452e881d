/*
 * Holds a gift's price, charm, points, VIP and limited flags with start and expiry times,
 * priority, stock, availability and count limits. Two profiles are equal when their ids match.
 * Sorting orders them by priority and falls back to price when neither has one. GiftItem builds a
 * bare GiftProfile(id) when GiftCache has none, leaving every number at 0.
 */
package gift.model;

public class GiftProfile implements Comparable {

    private int id; // 礼物ID
    private String name = ""; // 礼物名字
    private int price; // 礼物价格
    private int charm; // 礼物魅力值
    private int point; // 点数
    private boolean vip; // 是否为VIP礼物
    private boolean limited; // 是否为限时礼物
    private long startTime; // 开始时间
    private long expireTime; // 结束时间
    private int priority; // 礼物优先级
    private int stock; // 礼物库存
    private boolean available; // 礼物可用状态
    private int minCount; // 礼物最少数量
    private int maxCount; // 礼物最大数量

    public GiftProfile(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so profiles with different prices or names are still equal. For
        // null or any other type, the Object check returns false because o cannot be this.
        if(o instanceof GiftProfile) {
            return (((GiftProfile)o).getId() == this.id);
        }
        return super.equals(o);
    }

    @Override
    public int compareTo(Object o) {
        // The argument must be a GiftProfile; anything else throws ClassCastException.
        GiftProfile g1 = this;
        GiftProfile g2 = (GiftProfile)o;

        return g1.compareByPriority(g2);
    }

    /**
     * Higher priority comes first whenever either side has one: 5 against 0 returns 0 - 5 = -5,
     * placing this first. Only when both are 0 does it fall back to ascending price, e.g. 20
     * against 10 returns 10, placing this after.
     */
    public int compareByPriority(GiftProfile g) {
        if(this.priority == 0 && g.priority == 0) {
            return this.price - g.price;
        }
        return g.priority - this.priority;
    }
}
