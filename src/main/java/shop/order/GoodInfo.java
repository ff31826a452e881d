/*
 * Holds the record of one purchased good: trade id, buyer and good ids, name, type, price,
 * description, insert time and a remark. Access is through plain getters and setters with no
 * checks.
 */
package shop.order;

public class GoodInfo {
    private String tradeId;
    /**
     * Has a setter but no getter, so code outside the class can write it but never read it.
     */
    private int userId;
    private int goodId;
    private String goodName;
    private int goodType;
    /**
     * A boxed Double, so unlike the int and long fields it starts as null and getGoodPrice can
     * return null; unboxing that into a double throws NullPointerException.
     */
    private Double goodPrice;
    private String goodDesc;
    private long insertDt;
    private String remark;

    @Override
    public String toString() {
        // Meant for logging. The remark is left out, the labels carry an m prefix that the field
        // names lack, and a null name or price prints as the text null.
        return "GoodInfo [mTradeID=" + tradeId + ", mUserId=" + userId + ", mGoodId=" + goodId + ", mGoodName="
                + goodName + ", mGoodType=" + goodType + ", mGoodPrice=" + goodPrice + ", mGoodDesc=" + goodDesc
                + ", mInsertDt=" + insertDt + "]";
    }

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(long insertDt) {
        this.insertDt = insertDt;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getGoodType() {
        return goodType;
    }

    public void setGoodType(int goodType) {
        this.goodType = goodType;
    }

    public Double getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(Double goodPrice) {
        this.goodPrice = goodPrice;
    }
}
