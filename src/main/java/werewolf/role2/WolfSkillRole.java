/*
 * Handler for stage 1. It is ready only when a game is set, the game's role type is not 1, its
 * seat is nonzero and the game reports isActive. For example, role type 1 at seat 3 is not ready,
 * and a null game gives false.
 */
package werewolf.role2;

public class WolfSkillRole extends ActiveStartRole {
    WolfSkillRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        if (getGame() != null) {
            return getGame().getRoleType() != 1 && getGame().getSeat() != 0 && getGame().isActive();
        } else {
            return false;
        }
    }
}
