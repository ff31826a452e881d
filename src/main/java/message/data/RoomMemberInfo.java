/*
 * Holds one member's id, name and avatar string as plain fields with getters and setters;
 * RoomDetailData keeps lists of these for both members and tasks.
 */
package message.data;

/**
 * 房间成员信息
 *
 */

public class RoomMemberInfo {
    private int memberId;
    private String memberName;
    private String memberAvatar;
    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

}
