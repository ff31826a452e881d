/*
 * Shows the notify tip telling players that the police badge is to be handed over, with no toast
 * or music.
 */
package werewolf.phase;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class PoliceBadgeGive implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        messages.showNotifyTip(AppUtils.getContext().getString(R.string.werewolf_police_give_badge));
    }
}
