/*
 * Queues music track 3 for the seer's turn, then shows the seer-opens-eyes notify tip.
 */
package werewolf.phase;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import werewolf.event.WerewolfManager;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class SeerOpenEyes implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        WerewolfManager.enqueueMusic(3);
        messages.showNotifyTip(AppUtils.getContext().getString(R.string.werewolf_seer_open_eyes));
    }
}
