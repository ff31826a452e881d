/*
 * Witch role, type 4, which handles actions 4 and 3. Each is sent only while alive, and other ids
 * go to Role. Its prompt is tied to onGuardTurn, dispatch id 3, which lights the local living
 * player's middle control. Its automatic default sends 4 with target 0. When its votes are
 * cleared, a living witch also shows a skill result chosen by its current status.
 */
package werewolf.role;

import api.cpp.request.WerewolfRequests;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.List;

import werewolf.model.PlayerTurn;
import werewolf.event.WerewolfManager;
import werewolf.display.RoleDescriptions;

class WitchRole extends TeamRole {
    WitchRole(int seat) {
        super(seat, 4);
    }

    @Override
    public void onGuardTurn(List<PlayerTurn> turns) {
        // The witch reacts to dispatch id 3, the guard stage, rather than the witch stage, id 4,
        // which it does not override.
        super.onGuardTurn(turns);
        if (isMine() && isActive()) {
            WerewolfManager.getGame().updateMiddleActionType(1, 0);
        }
    }

    @Override
    public void onRoleAction(int to, int id) {
        // Ids 4 and 3 are both logged and sent only while alive, each with its own id and the
        // chosen target.
        if (id == 4) {
            AppLogger.d("werewolf", RoleDescriptions.describePlayer(this) + " -> " + RoleDescriptions.describeAction(id) + " -> " + to);
            if (isActive()) {
                WerewolfRequests.operateGame(4, to);
            }
        } else if (id == 3) {
            AppLogger.d("werewolf", RoleDescriptions.describePlayer(this) + " -> " + RoleDescriptions.describeAction(id) + " -> " + to);
            if (isActive()) {
                WerewolfRequests.operateGame(3, to);
            }
        } else {
            super.onRoleAction(to, id);
        }
    }

    @Override
    public boolean tryAutoAction() {
        // Base returns true only for a dead candidate; otherwise this sends 4 with target 0, even
        // after any stage vote the base has already sent.
        if (!super.tryAutoAction()) {
            WerewolfRequests.operateGame(4, 0);
            return true;
        }
        return false;
    }

    @Override
    public void clearWerewolfVotes() {
        super.clearWerewolfVotes();
        // Unlike the base reset, this runs for any living witch, not only the local player's. A
        // status of 3 or 4 shows the matching skill result with 0; any other status shows nothing.
        if (isActive()) {
            if (getStatus() == 3)
                WerewolfManager.getController().showSkillResult(3, 0);
            else if (getStatus() == 4)
                WerewolfManager.getController().showSkillResult(4, 0);
        }
    }
}
