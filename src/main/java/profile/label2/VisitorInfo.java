/*
 * One visit record: the visited user, the visiting peer and the visit time are set at
 * construction. The count, name and date are filled by setters and otherwise stay at 0 or null.
 * VisitorAdapter reads the peer id, time, name and count, and toString prints only the three
 * constructor values.
 */
package profile.label2;

public class VisitorInfo {
    /**
     * Has no getter; only toString reads it.
     */
    private int userId;
    private int peerId;
    private long visitTime;     //到访时间

    private int visitCount;
    private String visitorName;
    private long visitDate;

    public VisitorInfo(int userId, int peerId, long visitTime) {
        this.userId = userId;
        this.peerId = peerId;
        this.visitTime = visitTime;
    }

    public int getPeerId() {
        return peerId;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public long getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(long visitDate) {
        this.visitDate = visitDate;
    }

    @Override
    public String toString() {
        return "VisitorInfo{" +
                "mUserId=" + userId +
                ", mPeerId=" + peerId +
                ", mVisitDT='" + visitTime + '\'' +
                '}';
    }
}
