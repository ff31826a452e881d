/*
 * Handler for stage 105, ready only once the timer value reaches 3 and the game reports
 * isCandidate. For example, a value of 2 is never ready. setGame must run first.
 */
package werewolf.role2;

public class BadgeRole extends PassiveRole {
    BadgeRole(werewolf.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return getTimer().getValue() >= 3 && getGame().isCandidate();
    }
}
