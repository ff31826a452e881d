/*
 * Serializable wrapper around one final list of UserBrief entries; setUserBriefs replaces the
 * list's contents rather than the list object.
 */
package moment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserBriefList implements Serializable {
    private static final long serialVersionUID = 0x1;
    private final List<UserBrief> userBriefs;

    public UserBriefList() {
        userBriefs = new ArrayList<>();
    }

    public List<UserBrief> getUserBriefs() {
        return userBriefs;
    }

    public void setUserBriefs(List<UserBrief> briefs) {
        // A null briefs throws NullPointerException after the list has already been cleared.
        userBriefs.clear();
        userBriefs.addAll(briefs);
    }
}
