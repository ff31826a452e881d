/*
 * Mutable record of a status code, a timestamp, an attached moment and a flag, defaulting to 0 or
 * null. The status can be set but has no getter in this class.
 */
package profile.label2;

import moment.model.AttachInfo;

public class ProfileStatus {
    private int status;
    private long timestamp;
    private AttachInfo moment;
    private int flag;

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public AttachInfo getMoment() {
        return moment;
    }

    public void setMoment(AttachInfo moment) {
        this.moment = moment;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
