/*
 * Holds one suggestion for a user: a list of target user ids, a reason text and a total count.
 */
package friend.model;

import java.util.List;

public class FriendSuggestion {
    private int userId;
    private List<Integer> targetIds;
    private String reason;
    private int total;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<Integer> getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(List<Integer> targetIds) {
        // The given list is kept by reference, so later changes to it show through getTargetIds.
        // The list is null until set.
        this.targetIds = targetIds;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
