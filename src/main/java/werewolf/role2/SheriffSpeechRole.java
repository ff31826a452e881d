/*
 * Handler for stage 9: never ready, with its timer flag cleared and its turn always counted as
 * over.
 */
package werewolf.role2;

public class SheriffSpeechRole extends PassiveRole {
    public SheriffSpeechRole(werewolf.role.Role game) {
        super(game);
    }


    @Override
    public boolean isReady() {
        return false;
    }
}
