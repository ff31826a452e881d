/*
 * Identifies a session by id with an optional label and count; every constructor creates an empty
 * member-id list, and only the id and count are exposed.
 */
package call.matchgame.model;

import java.util.ArrayList;
import java.util.List;

public class MatchGameSession {
    private long mSessionId;
    private List<Integer> mMemberIds;

    private String mLabel;
    private int mCount;

    public MatchGameSession(long sessionId) {
        mSessionId = sessionId;
        mMemberIds = new ArrayList<>();
    }
    /**
     * Chains to the id-only constructor first, so the member-id list exists before the label and
     * count are set.
     */
    public MatchGameSession(long sessionId, String label, int count) {
        this(sessionId);
        mLabel = label;
        mCount = count;
    }


    public long getSessionId() { return mSessionId; }
    public int getCount() { return mCount; }
}
