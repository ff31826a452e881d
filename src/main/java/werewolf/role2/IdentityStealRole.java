/*
 * Handler for stage 103 that never reports ready but always counts its turn as over. It extends
 * Role directly, so its timer flag stays as the base constructor left it.
 */
package werewolf.role2;

public class IdentityStealRole extends Role {
    IdentityStealRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isTurnOver() {
        return true;
    }
}
