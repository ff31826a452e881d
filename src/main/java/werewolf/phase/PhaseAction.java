/*
 * Maps a numeric game phase to an action that reacts on this client with tips, toasts, judge
 * messages or music. Callers obtain an action from ActionFactory.create and then call execute with
 * the game, the message target and the local player's role. Some actions branch on that role to
 * choose their text and music. Each create call builds a new instance.
 */
package werewolf.phase;

import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

public interface PhaseAction {
    /**
     * Runs the client-side reaction for one phase; mySelf is the local player's role, which the
     * witch and wolves actions read.
     */
    void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf);

    class ActionFactory {
        // Picks the action to run for the given game phase id; unknown phases do nothing.
        public static PhaseAction create(int phase) {
            // Ids 0, 4, 9 and 103 map to IdleAction explicitly, and 104 maps to SkipAction, whose
            // body is also empty; unlisted ids such as 6 or 7 fall through to the default.
            switch (phase) {
                case 0:
                    return new IdleAction();
                case 1:
                    return new WolvesAction();
                case 2:
                    return new SeerOpenEyes();
                case 3:
                    return new WitchAction();
                case 4:
                    return new IdleAction();
                case 5:
                    return new DayBreakVote();
                case 8:
                    return new PoliceContestStart();
                case 9:
                    return new IdleAction();
                case 10:
                    return new PoliceVoteStart();
                case 11:
                    return new GuardianOpenEyes();
                case 101:
                    return new DarkCloseEyes();
                case 102:
                    return new PoliceVoteCheck();
                case 103:
                    return new IdleAction();
                case 104:
                    return new SkipAction();
                case 105:
                    return new PoliceBadgeGive();
                default:
                    return new IdleAction();
            }
        }
    }
}
