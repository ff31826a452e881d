/*
 * Fallback handler that Role.createRole uses for any unlisted stage id. It is never ready, and its
 * turn never counts as over.
 */
package werewolf.role2;

public class InactiveRole extends Role {
    public InactiveRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isTurnOver() {
        return false;
    }
}
