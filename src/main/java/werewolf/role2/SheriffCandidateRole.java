/*
 * Handler for stage 8. It never reports ready, its turn always counts as over, and its timer flag
 * is cleared.
 */
package werewolf.role2;

public class SheriffCandidateRole extends PassiveRole {
    SheriffCandidateRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
