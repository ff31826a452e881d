/*
 * Handler for stage 5: never ready, its turn always over, and its timer flag cleared.
 */
package werewolf.role2;

public class VoteRole extends PassiveRole {
    VoteRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
