/*
 * Stage handler that always reports ready and keeps the base isTurnOver, which returns false.
 */
package werewolf.role2;

public class AlwaysActiveRole extends Role {
    public AlwaysActiveRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
