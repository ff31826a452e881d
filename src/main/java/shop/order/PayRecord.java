/*
 * A plain record of one payment: time, user, status, amount, channel, expiry and message. Only
 * setters exist for time and user, while status, amount, channel, expiry and message can be read
 * back.
 */
package shop.order;

public class PayRecord {

    /**
     * Only a setter exists, so this value can be written but not read through this class.
     */
    private long timestamp;
    private int userId;
    private int status;
    private double amount;
    private int payChannel;
    /**
     * A long like timestamp; the unit and clock come from whoever sets it.
     */
    private long expireTime;
    private String message;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public String getMessage() {
        return message;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
