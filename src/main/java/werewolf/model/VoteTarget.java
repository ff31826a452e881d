/*
 * Records one vote as a voter id and a target id, both fixed at construction. The voter is also
 * read through getSeat and getVoterSeat, and the target through getTargetSeat, so seat and id are
 * the same number here.
 */
package werewolf.model;

/**
 * One werewolf vote: the voter and the target.
 */
public class VoteTarget {
    private int voterId;
    private int targetId;

    public VoteTarget(int voterId, int targetId) {
        this.voterId = voterId;
        this.targetId = targetId;
    }

    public int getSeat() {
        return voterId;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getTargetSeat() {
        return targetId;
    }

    public int getVoterId() {
        return voterId;
    }

    public int getVoterSeat() {
        return voterId;
    }

    public int getVotes() {
        return targetId;
    }
}
