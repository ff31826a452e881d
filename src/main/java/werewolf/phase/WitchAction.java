/*
 * Runs the witch phase with text and music chosen by the local player's role. The chosen tip is
 * shown both as a notify tip and as a centred toast.
 */
package werewolf.phase;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import werewolf.event.WerewolfManager;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class WitchAction implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        String tip;
        // Role type 4 gets the open-eyes text and track 15; any other role sees the poisoning text
        // with track 5. Both tracks start through playMusic.
        if (mySelf.getRoleType() == 4) {
            WerewolfManager.playMusic(15);
            tip = AppUtils.getContext().getString(R.string.werewolf_witch_open_eyes);
        } else {
            WerewolfManager.playMusic(5);
            tip = AppUtils.getContext().getString(R.string.werewolf_witch_poisoning);
        }
        messages.showNotifyTip(tip);
        AppUtils.showToastInCenter(tip);
    }
}
