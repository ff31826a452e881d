/*
 * No-op action that the factory returns only for phase 104.
 */
package werewolf.phase;

import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class SkipAction implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {

    }
}
