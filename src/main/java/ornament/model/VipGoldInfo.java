/*
 * Serializable bean describing one VIP gold purchase option. It holds a string buy id, a title, a
 * coin amount, a description and an int recommendation flag, each with a getter and setter.
 */
package ornament.model;

import java.io.Serializable;

public class VipGoldInfo implements Serializable {
    private String buyId;
    private String title;
    private int coin;
    private String description;
    private int isRecom;

    public String getBuyId() {
        return buyId;
    }

    public void setBuyId(String buyId) {
        this.buyId = buyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsRecom() {
        return isRecom;
    }

    public void setIsRecom(int isRecom) {
        this.isRecom = isRecom;
    }

    @Override
    public String toString() {
        return "VipGoldInfo{" +
                "mBuyId=" + buyId +
                ", mTitle='" + title + '\'' +
                ", mCoin=" + coin +
                ", mDescription='" + description + '\'' +
                ", mIsRecom=" + isRecom +
                '}';
    }
}
