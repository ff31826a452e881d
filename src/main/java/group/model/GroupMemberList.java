/*
 * One page of group members with the total count and whether more follow; members is null until
 * assigned.
 */
package group.model;

import java.util.List;

public class GroupMemberList {
    public List<GroupMember> members;
    public int total;
    public boolean hasMore;
}
