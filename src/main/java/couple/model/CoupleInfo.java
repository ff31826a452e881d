/*
 * Carries one couple relation's fields as the constructor receives them; only coupleName,
 * punchCount and punchState can change afterwards, through their setters. Several getters are
 * aliases: getCoupleStatus and getStatus return the same status, and getMasterId and getUserId the
 * same userId.
 */
package couple.model;

/**
 * A couple relation as the couple query returns it.
 */
public class CoupleInfo {
    private long cpId;
    private int status;
    private int userId;
    private int partnerId;
    private String background;
    private int totalSeconds;
    private int days;
    private int startTime;
    private int praiseCount;
    private int praiseState;
    private int punchState;
    private String coupleName;
    private int supplementTimes;
    private int punchCount;

    /**
     * Thirteen positional parameters, eleven of them int or long; after background the order is
     * totalSeconds, days, startTime, praiseCount, praiseState, punchState, coupleName,
     * supplementTimes, and swapped ints compile without complaint.
     */
    public CoupleInfo(long cpId, int status, int userId, int partnerId, String background, int totalSeconds, int days, int startTime, int praiseCount, int praiseState, int punchState, String coupleName, int supplementTimes) {
        this.cpId = cpId;
        this.status = status;
        this.userId = userId;
        this.partnerId = partnerId;
        this.background = background;
        this.totalSeconds = totalSeconds;
        this.days = days;
        this.startTime = startTime;
        this.praiseCount = praiseCount;
        this.praiseState = praiseState;
        this.punchState = punchState;
        this.coupleName = coupleName;
        this.supplementTimes = supplementTimes;
        this.punchCount = supplementTimes;
    }

    public String getBackground() {
        return background;
    }

    public String getCoupleName() {
        return coupleName;
    }

    /**
     * Same field as getStatus.
     */
    public int getCoupleStatus() {
        return status;
    }

    public long getCpId() {
        return cpId;
    }

    public int getDays() {
        return days;
    }

    /**
     * Same field as getUserId.
     */
    public int getMasterId() {
        return userId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getPraiseState() {
        return praiseState;
    }

    public int getPunchCount() {
        return punchCount;
    }

    public int getPunchState() {
        return punchState;
    }

    public int getStatus() {
        return status;
    }

    public int getSupplementTimes() {
        return supplementTimes;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * The setters only assign their field; nothing else in this class reacts to the change.
     */
    public void setCoupleName(String coupleName) {
        this.coupleName = coupleName;
    }

    public void setPunchCount(int punchCount) {
        this.punchCount = punchCount;
    }

    public void setPunchState(int punchState) {
        this.punchState = punchState;
    }
}
