/*
 * Handler for stage 11: always ready, with the timer flag set true and its turn always counted as
 * over.
 */
package werewolf.role2;

public class GuardRole extends ActiveStartRole {
    GuardRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
