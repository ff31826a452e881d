/*
 * No-op action that the factory returns for several phase ids and for any id it does not
 * recognise.
 */
package werewolf.phase;

import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class IdleAction implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
    }
}
