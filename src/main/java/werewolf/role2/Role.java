/*
 * Base for per-stage handlers. createRole maps a stage id, using the numbering in
 * RoleDescriptions.describeStage, to a subclass. Each subclass answers Readiness.isReady and may
 * override isTurnOver. A handler holds a werewolf.role.Role that subclasses query for seat, role
 * type and activity, together with its own ToggleState timer, a seat number and an enabled flag.
 * createRole builds every handler with a null game, so setGame must run before any isReady that
 * reads the game.
 */
package werewolf.role2;

import werewolf.game.Readiness;
import werewolf.model.ToggleState;

public abstract class Role implements Readiness {
    private int seatNumber;
    /**
     * Holds the stage id passed to createRole, not a player's role type.
     */
    private int roleType;
    /**
     * Null after createRole until setGame is called. BadgeRole and WitchSkillRole dereference it
     * in isReady.
     */
    private werewolf.role.Role game;
    /**
     * Each handler gets its own instance. ActiveStartRole and PassiveRole change its flag right
     * after this constructor runs.
     */
    private ToggleState timer;
    private boolean started;
    private boolean enabled;

    // Builds the handler for the given stage id; unknown ids get an inactive one.
    public static Role createRole(int inRoleType) {
        Role role;
        switch (inRoleType) {
            case 1:
                role = new WolfSkillRole(null);
                break;
            case 2:
                role = new SeerSkillRole(null);
                break;
            case 3:
                role = new WitchSkillRole(null);
                break;
            case 4:
                role = new SpeakTurnRole(null);
                break;
            case 5:
                role = new VoteRole(null);
                break;
            case 8:
                role = new SheriffCandidateRole(null);
                break;
            case 9:
                role = new SheriffSpeechRole(null);
                break;
            case 10:
                role = new SheriffVoteRole(null);
                break;
            case 11:
                role = new GuardRole(null);
                break;
            case 103:
                role = new IdentityStealRole(null);
                break;
            case 104:
                role = new HunterRole(null);
                break;
            case 105:
                role = new BadgeRole(null);
                break;
            default:
                role = new InactiveRole(null);
        }
        // Set after construction because the subclass constructors take only the game.
        role.setRoleType(inRoleType);
        return role;
    }

    public Role(werewolf.role.Role game) {
        this.game = game;
        timer = new ToggleState(1, true);
        started = false;
        enabled = false;
    }

    public void setRoleType(int inRoleType) {
        roleType = inRoleType;
    }

    public werewolf.role.Role getGame() {
        return game;
    }

    public void setGame(werewolf.role.Role game) {
        this.game = game;
    }

    public ToggleState getTimer() {
        return timer;
    }

    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * SpeakTurnRole calls this from its constructor, so it starts enabled. Every other handler
     * starts disabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * AlwaysActiveRole and InactiveRole return false here. Every other shown subclass overrides
     * this to return true.
     */
    public boolean isTurnOver() {
        return false;
    }
}
