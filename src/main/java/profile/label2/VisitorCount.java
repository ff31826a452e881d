/*
 * A mutable holder for four int values from a visitor-count reply. Each value has only a setter,
 * and a field that is never set stays 0.
 */
package profile.label2;

/**
 * A user's visitor count as the server reports it.
 */
public class VisitorCount {

    private int code;
    private int peerId;
    private int userId;
    private int visitorCount;

    public void setCode(int code) {
        this.code = code;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVisitorCount(int visitorCount) {
        this.visitorCount = visitorCount;
    }
}
