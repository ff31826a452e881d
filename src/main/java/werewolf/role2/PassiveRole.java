/*
 * Base for handlers that clear the timer flag after the base constructor and always count their
 * turn as over; each subclass decides readiness.
 */
package werewolf.role2;

public abstract class PassiveRole extends Role {
    public PassiveRole(werewolf.role.Role game) {
        super(game);
        getTimer().setFlag(false);
    }

    @Override
    public boolean isTurnOver() {
        return true;
    }
}
