/*
 * Handler for stage 3, ready when the game's seat is nonzero and the game reports isActive.
 * setGame must be called before isReady.
 */
package werewolf.role2;

public class WitchSkillRole extends ActiveStartRole {

    WitchSkillRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return getGame().getSeat() != 0 && getGame().isActive();
    }
}
