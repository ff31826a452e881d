package chatroom.core.model;

import java.io.Serializable;

import ornament.model2.NormalOrnament;

/**
 * Serializable, so NormalOrnament and MemberWealthInfo must also be serializable for the object to
 * serialize.
 */
public class RoomOrnamentInfo implements Serializable {
    private NormalOrnament ornament;
    private MemberWealthInfo badgeInfo;

    public RoomOrnamentInfo() {
    }

    public RoomOrnamentInfo(NormalOrnament ornament, MemberWealthInfo badgeInfo) {
        this.ornament = ornament;
        this.badgeInfo = badgeInfo;
    }

    public NormalOrnament getOrnament() {
        return ornament;
    }

    public MemberWealthInfo getBadgeInfo() {
        return badgeInfo;
    }
}
