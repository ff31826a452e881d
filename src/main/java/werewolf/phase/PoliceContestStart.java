/*
 * Announces the start of the police contest with one string shown as a toast, a judge message and
 * a notify tip.
 */
package werewolf.phase;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import werewolf.event.WerewolfManager;
import werewolf.event.WerewolfMessages;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

class PoliceContestStart implements PhaseAction {
    @Override
    public void execute(WerewolfGame game, WerewolfMessages messages, Role mySelf) {
        String content = AppUtils.getContext().getString(R.string.werewolf_start_police_contesting);
        AppUtils.showToastInCenter(content);
        messages.showJudgeMessage(content);
        messages.showNotifyTip(content);
        // Two tracks are queued in order, 7 and then 18.
        WerewolfManager.enqueueMusic(7);
        WerewolfManager.enqueueMusic(18);
    }
}
