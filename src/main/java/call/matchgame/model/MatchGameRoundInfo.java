/*
 * Carries one round's number, phase and HeartProgressItem list through plain accessors; members
 * stays null until setMembers stores the list as given.
 */
package call.matchgame.model;

import java.util.List;

public class MatchGameRoundInfo {

    private int round;
    private int phase;
    private List<HeartProgressItem> members;

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public List<HeartProgressItem> getMembers() {
        return members;
    }

    public void setMembers(List<HeartProgressItem> members) {
        this.members = members;
    }
}
