/*
 * Handler for stage 2: always ready, with the timer flag set true and its turn always counted as
 * over.
 */
package werewolf.role2;

public class SeerSkillRole extends ActiveStartRole {
    SeerSkillRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
