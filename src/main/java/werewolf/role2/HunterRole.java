/*
 * Handler for stage 104. It never reports ready, and its turn always counts as over.
 */
package werewolf.role2;

public class HunterRole extends PassiveRole {
    HunterRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
