/*
 * Seer role, type 3, which handles action 2. It sends action 2 for a chosen seat only while alive
 * and lights the local player's middle control when its seer turn arrives with at least one turn.
 * Its automatic default sends 2 with target 0 but, unlike the other roles, always reports false.
 */
package werewolf.role;

import android.util.SparseArray;

import api.cpp.request.WerewolfRequests;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.List;

import werewolf.model.PlayerTurn;
import werewolf.event.WerewolfManager;
import werewolf.display.RoleDescriptions;

class SeerRole extends TeamRole {

    private SparseArray<Role> cache;

    SeerRole(int seat) {
        super(seat, 3);
        this.cache = new SparseArray<>();
    }

    @Override
    public void beforeEvent(int id, List<PlayerTurn> turns) {
        // After the base reset, it clears the middle control again for every seer instance, not
        // only the local player's.
        super.beforeEvent(id, turns);
        WerewolfManager.getGame().updateMiddleActionType(0, 0);
    }

    @Override
    public void onSeerTurn(List<PlayerTurn> turns) {
        super.onSeerTurn(turns);
        // A null or empty turn list leaves the control off; only a non-empty list prompts the
        // local seer.
        if (isMine() && turns != null && turns.size() > 0) {
            WerewolfManager.getGame().updateMiddleActionType(1, 0);
        }
    }

    @Override
    public void onRoleAction(int to, int id) {
        // Action 2 is logged even when dead but sent only while alive; other ids follow Role's
        // rules.
        if (id == 2) {
            AppLogger.d("werewolf", RoleDescriptions.describePlayer(this) + " -> " + RoleDescriptions.describeAction(id) + " -> " + to);
            if (isActive()) {
                WerewolfRequests.operateGame(2, to);
            }
        } else {
            super.onRoleAction(to, id);
        }
    }

    @Override
    public boolean tryAutoAction() {
        // Returns false on both paths. A dead candidate sends only the base's 10; in every other
        // case 2 with target 0 is also sent.
        if (!super.tryAutoAction()) {
            WerewolfRequests.operateGame(2, 0);
            return false;
        }
        return false;
    }
}
