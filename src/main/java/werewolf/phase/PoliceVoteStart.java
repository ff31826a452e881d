/*
 * Announces the police vote with one string shown as a toast, a notify tip and a judge message; no
 * music is played.
 */
package werewolf.phase;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class PoliceVoteStart implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        String tip = AppUtils.getContext().getString(R.string.werewolf_start_police_contest_vote);
        AppUtils.showToastInCenter(tip);
        messages.showNotifyTip(tip);
        messages.showJudgeMessage(tip);
    }
}
