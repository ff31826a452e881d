/*
 * Announces the guardian's turn with a notify tip and a toast that uses a different string, then
 * queues music track 17 rather than playing it directly.
 */
package werewolf.phase;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import werewolf.event.WerewolfManager;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class GuardianOpenEyes implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        messages.showNotifyTip(AppUtils.getContext().getString(R.string.werewolf_guardian_open_eyes));
        AppUtils.showToastInCenter(R.string.werewolf_guardian_open_eyes_to_guard);
        WerewolfManager.enqueueMusic(17);
    }
}
