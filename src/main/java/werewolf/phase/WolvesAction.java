/*
 * Runs the wolves' night turn with text and queued music chosen by the local player's role, then
 * shows that text as a toast and a notify tip.
 */
package werewolf.phase;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import werewolf.event.WerewolfManager;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class WolvesAction implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        String content;
        // Role type 1 sees the open-eyes text and queues track 4; every other role sees the
        // killing text and queues track 2.
        if (mySelf.getRoleType() == 1) {
            content = AppUtils.getContext().getString(R.string.werewolf_wolves_open_eyes);
            WerewolfManager.enqueueMusic(4);
        } else {
            content = AppUtils.getContext().getString(R.string.werewolf_wolves_killing);
            WerewolfManager.enqueueMusic(2);
        }
        AppUtils.showToastInCenter(content);
        messages.showNotifyTip(content);
    }
}
