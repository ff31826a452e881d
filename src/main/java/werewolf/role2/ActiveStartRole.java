/*
 * Base for stage handlers that set their timer flag to true after the base constructor and always
 * count their turn as over; subclasses supply isReady.
 */
package werewolf.role2;

public abstract class ActiveStartRole extends Role {
    public ActiveStartRole(werewolf.role.Role game) {
        super(game);
        getTimer().setFlag(true);
    }

    @Override
    public boolean isTurnOver() {
        return true;
    }
}
