/*
 * Guard role, type 6, which handles action 7. It lights the local player's middle action control
 * when the first turn of a villager turn carries action type 7. It sends action 7 for a chosen
 * seat only while alive, and sends it with target 0 as its automatic default.
 */
package werewolf.role;

import api.cpp.request.WerewolfRequests;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.List;

import werewolf.model.PlayerTurn;
import werewolf.event.WerewolfManager;
import werewolf.display.RoleDescriptions;

class GuardRole extends TeamRole {
    GuardRole(int seat) {
        super(seat, 6);
    }

    @Override
    public void onVillagerTurn(List<PlayerTurn> turns) {
        super.onVillagerTurn(turns);
        // The size check avoids reading an empty list; only the first turn's action type is
        // inspected.
        if (isMine() && turns.size() > 0 && turns.get(0).getActionType() == 7) {
            WerewolfManager.getGame().updateMiddleActionType(1, 0);
        }
    }

    @Override
    public void onRoleAction(int to, int id) {
        // Action 7 is logged even when dead but sent only while alive; every other id falls back
        // to Role's rules.
        if (id == 7) {
            AppLogger.d("werewolf", RoleDescriptions.describePlayer(this) + " -> " + RoleDescriptions.describeAction(id) + " -> " + to);
            if (isActive()) {
                WerewolfRequests.operateGame(7, to);
            }
        } else {
            super.onRoleAction(to, id);
        }
    }

    @Override
    public boolean tryAutoAction() {
        // Base returns true only for a dead candidate. In every other case this also sends 7 with
        // target 0, even in stages where base has already sent a vote.
        if (!super.tryAutoAction()) {
            WerewolfRequests.operateGame(7, 0);
            return true;
        }
        return false;
    }
}
