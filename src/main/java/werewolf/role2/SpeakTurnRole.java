/*
 * Handler for stage 4. It is the only shown handler built enabled, although it never reports
 * ready.
 */
package werewolf.role2;

public class SpeakTurnRole extends PassiveRole {
    public SpeakTurnRole(werewolf.role.Role game) {
        super(game);
        setEnabled(true);
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
