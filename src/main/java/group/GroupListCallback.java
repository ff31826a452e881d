/*
 * A single-method interface, so a lambda can take the picked GroupMember list.
 */
package group;

import java.util.List;

import group.model.GroupMember;

/**
 * Receives the members picked in a group member selector.
 */
public interface GroupListCallback {
    void onGroupsReceived(List<GroupMember> groupMembers);
}
