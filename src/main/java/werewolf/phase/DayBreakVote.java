/*
 * Starts the daytime vote phase: one string is shown as a judge message, a notify tip and a
 * centred toast, and music track 10 is played.
 */
package werewolf.phase;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import werewolf.event.WerewolfManager;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class DayBreakVote implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        messages.showJudgeMessage(AppUtils.getContext().getString(R.string.werewolf_day_breaks_vote_for_kill));
        String tip = AppUtils.getContext().getString(R.string.werewolf_day_breaks_vote_for_kill);
        messages.showNotifyTip(tip);
        AppUtils.showToastInCenter(tip);
        WerewolfManager.playMusic(10);
    }
}
