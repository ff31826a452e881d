/*
 * Handler for stage 10: never ready, its turn always over, and its timer flag cleared.
 */
package werewolf.role2;

public class SheriffVoteRole extends PassiveRole {
    SheriffVoteRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
