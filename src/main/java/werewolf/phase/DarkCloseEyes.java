/*
 * Announces nightfall by showing the close-eyes notice as a notify tip and starting music track 1
 * with playMusic.
 */
package werewolf.phase;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import werewolf.event.WerewolfManager;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class DarkCloseEyes implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        messages.showNotifyTip(AppUtils.getContext().getString(R.string.werewolf_get_dark_and_close_eyes));
        WerewolfManager.playMusic(1);
    }
}
