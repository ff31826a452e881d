package chatroom.core.model;

/**
 * <p>封装房间成员信息 与 座位的状态信息
 */
public class MemberSlot {

    /** 座位ID */
    private int seatId;
    /** 座位被占用？ */
    private boolean occupied;
    /** <p>成员信息 */
    private MemberInfo member;

    /**
     * Leaves seatId 0, occupied false and member null, so callers of getMember must handle null.
     */
    public MemberSlot() {

    }

    /**
     * @param seatId 座位ID
     * @param occupied 座位是否被占用
     * @param member 成员信息
     */
    public MemberSlot(int seatId, boolean occupied, MemberInfo member) {
        this.seatId = seatId;
        this.occupied = occupied;
        this.member = member;
    }

    public int getSeatId() {
        return seatId;
    }

    public boolean isOccupied() {
        return occupied;
    }

    /**
     * Only occupancy can change after construction. seatId and member are fixed by the
     * constructor.
     */
    public void setOccupied(boolean occupied) {
        this.occupied = occupied;
    }

    public MemberInfo getMember() {
        return member;
    }
}
