/*
 * Hunter role, type 5, whose action 5 is sent only after the hunter is dead, unlike the other
 * roles, which act only while alive. On day end it lights the local player's middle control when
 * the first turn carries action type 5. Its automatic default sends 5 with target 0 only when
 * dead.
 */
package werewolf.role;

import api.cpp.request.WerewolfRequests;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.List;

import werewolf.model.PlayerTurn;
import werewolf.event.WerewolfManager;
import werewolf.display.RoleDescriptions;

public class HunterRole extends TeamRole {
    HunterRole(int seat) {
        super(seat, 5);
    }

    @Override
    public void onDayEnd(List<PlayerTurn> turns) {
        super.onDayEnd(turns);
        // The size check avoids reading an empty list; only the first turn is compared against
        // action type 5.
        if (isMine() && turns.size() > 0 && turns.get(0).getActionType() == 5) {
            WerewolfManager.getGame().updateMiddleActionType(1, 0);
        }
    }

    @Override
    public void onRoleAction(int to, int id) {
        if (id == 5) {
            AppLogger.d("werewolf", RoleDescriptions.describePlayer(this) + " -> " + RoleDescriptions.describeAction(id) + " -> " + to);
            // The check is inverted relative to the other roles: a living hunter's action 5 is
            // logged but not sent.
            if (isDead()) {
                WerewolfRequests.operateGame(5, to);
            }
        } else {
            super.onRoleAction(to, id);
        }
    }

    @Override
    public boolean tryAutoAction() {
        // A living hunter sends nothing here and returns false; a dead one sends 5 with target 0
        // unless base already handled a dead candidate.
        if (!super.tryAutoAction() && isDead()) {
            WerewolfRequests.operateGame(5, 0);
            return true;
        }
        return false;
    }
}
