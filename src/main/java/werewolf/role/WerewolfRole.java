/*
 * Werewolf role, type 1, extending Role directly. It sends action 1 for a chosen seat only while
 * alive and lights the local living player's middle control on the wolf turn (dispatch id 1). Its
 * automatic default sends 1 with target 0 and returns true unless the base handled a dead
 * candidate.
 */
package werewolf.role;

import api.cpp.request.WerewolfRequests;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.List;

import werewolf.model.PlayerTurn;
import werewolf.event.WerewolfManager;
import werewolf.display.RoleDescriptions;

public class WerewolfRole extends Role {
    public WerewolfRole(int seat) {
        super(seat, 1);
    }

    @Override
    public void onRoleAction(int to, int id) {
        // Action 1 is logged even when dead but sent only while alive; other ids follow Role's
        // rules.
        if (id == 1) {
            AppLogger.d("werewolf", RoleDescriptions.describePlayer(this) + " -> " + RoleDescriptions.describeAction(id) + " -> " + to);
            if (isActive()) {
                WerewolfRequests.operateGame(1, to);
            }
        } else {
            super.onRoleAction(to, id);
        }
    }

    @Override
    public boolean tryAutoAction() {
        // Base returns true only for a dead candidate; otherwise this sends 1 with target 0, even
        // after any stage vote the base has already sent.
        if (!super.tryAutoAction()) {
            WerewolfRequests.operateGame(1, 0);
            return true;
        }
        return false;
    }

    @Override
    public void onWolfTurn(List<PlayerTurn> turns) {
        super.onWolfTurn(turns);
        if (isMine() && isActive()) {
            WerewolfManager.getGame().updateMiddleActionType(1, 0);
        }
    }
}
