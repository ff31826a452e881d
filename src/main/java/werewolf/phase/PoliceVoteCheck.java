/*
 * Plays music track 7 only when the current stage timer reads above 1; for example, a reading of 1
 * or 0 plays nothing.
 */
package werewolf.phase;

import werewolf.event.WerewolfManager;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class PoliceVoteCheck implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        if (game.getGameStage().getTimer().getValue() > 1) {
            WerewolfManager.playMusic(7);
        }
    }
}
