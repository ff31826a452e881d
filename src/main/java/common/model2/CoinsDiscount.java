/*
 * Immutable discount record set once in the constructor and read through paired alias getters.
 * getId and getCoinsPrice return the price, getCoins and getCoinsCount the extra coins, and
 * getFirstFlag and getDiscountType the flag. getBeginDt and getStartTime return the start, and
 * getEndDt and getEndTime the end.
 */
package common.model2;

/**
 * A coin discount: the price it applies to (its id), the extra coins, the first-purchase flag
 * (type 1 applies to a first purchase only) and its time range in seconds.
 */
public class CoinsDiscount {
    private int coinsPrice;
    private int coinsCount;
    /**
     * 1 marks a first-purchase-only discount. Every value is returned as stored.
     */
    private int firstFlag;
    private int beginDt;
    private int endDt;

    public CoinsDiscount(int coinsPrice, int coinsCount, int firstFlag, int beginDt, int endDt) {
        this.coinsPrice = coinsPrice;
        this.coinsCount = coinsCount;
        this.firstFlag = firstFlag;
        this.beginDt = beginDt;
        this.endDt = endDt;
    }

    public int getId() {
        return coinsPrice;
    }

    public int getCoinsPrice() {
        return coinsPrice;
    }

    public int getCoins() {
        return coinsCount;
    }

    public int getCoinsCount() {
        return coinsCount;
    }

    public int getFirstFlag() {
        return firstFlag;
    }

    public int getDiscountType() {
        return firstFlag;
    }

    public int getBeginDt() {
        return beginDt;
    }

    public int getStartTime() {
        return beginDt;
    }

    public int getEndDt() {
        return endDt;
    }

    public int getEndTime() {
        return endDt;
    }
}
