/*
 * Plain holder for one call's caller and receiver ids, status, duration and flag, with a getter
 * and setter for each field. CallRecordData reads it to derive a record type.
 */
package message.data;

public class CallInfo {
    private int callerId;
    private int receiverId;
    /**
     * CallRecordData maps statuses 0 through 4 to record types; any other value leaves its record
     * type at 0.
     */
    private int status;
    private int duration;
    private int flag;

    public int getCallerId() {
        return callerId;
    }

    public void setCallerId(int callerId) {
        this.callerId = callerId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
