package chatroom.core.model;

/**
 * <p>房间成员角色，指成员在房间里担任的身份职责，决定其对应的权限
 */
public interface MemberRole {

    /** 房间管理员 */
    class RoleAdmin implements MemberRole {}

    /** 房间成员 */
    class RoleMember implements MemberRole {}

    /** 房间访客 */
    class RoleGuest implements MemberRole {}

}
