/*
 * A mutable holder filled through setters. getMemberShipId returns peerId, getVipState returns
 * memberShipState and getRemainingSeconds returns leftDuration.
 */
package vip.model;

/**
 * The membership state that the server returns for a user: the state (1 monthly, 2 auto-renew),
 * the end time and the seconds left.
 */
public class MemberShipInfo {
    private int peerId;
    private int memberShipState;
    private int endDt;
    private int leftDuration;

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    /** The membership is the user's own, so it is identified by the user id. */
    public int getMemberShipId() {
        return peerId;
    }

    public void setMemberShipState(int memberShipState) {
        this.memberShipState = memberShipState;
    }

    /**
     * VipManager.refresh copies this value into the master's VIP state.
     */
    public int getVipState() {
        return memberShipState;
    }

    public void setEndDt(int endDt) {
        this.endDt = endDt;
    }

    public void setLeftDuration(int leftDuration) {
        this.leftDuration = leftDuration;
    }

    public int getRemainingSeconds() {
        return leftDuration;
    }
}
