/*
 * Holds one purchase entry: a quantity, title, timestamp, remark and detail. timestamp and remark
 * have setters only, so nothing in this class reads them back.
 */
package common.model;

public class PurchaseRecord {

    private int quantity;

    private String title;

    /**
     * Its unit and epoch are whatever the caller passes, as nothing here converts it.
     */
    private long timestamp;

    private String remark;

    private String detail;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
