/*
 * Stage handler that is always ready and always counts its turn as over. Role.createRole does not
 * build this class.
 */
package werewolf.role2;

public class AlwaysOnRole extends Role {
    public AlwaysOnRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isTurnOver() {
        return true;
    }
}
