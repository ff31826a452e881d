/*
 * Adapts the werewolf room presenter for seat play. It keeps the invite button and auditor count
 * hidden, and swaps the ready/start button for a rematch button once role cards are shown. It also
 * refreshes a seat, and the master's ready state, after a short delay.
 */
package werewolf;

import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.List;

import werewolf.game.WerewolfGame;
import werewolf.model.RoleRecord;
import werewolf.role.Role;

class WerewolfSeatPresenter extends WerewolfPresenter
{

    WerewolfSeatPresenter(WerewolfUI ui, int type)
    {
        super(ui, type);

        inviteButton.setVisibility(View.GONE);

        auditorCountText.setVisibility(View.GONE);
    }

    @Override
    void onSeatJoined(WerewolfGame game, int status, int newDechipher)
    {
        // The invite button is hidden and unbound after the base call, so this variant ends with
        // no usable invite button.
        super.onSeatJoined(game, status, newDechipher);

        inviteButton.setVisibility(View.GONE);

        inviteButton.setOnClickListener(null);
    }

    @Override
    void showSpecialRoleCards(List<RoleRecord> records)
    {
        super.showSpecialRoleCards(records);

        // Once role cards are shown, the rematch button takes the place of the ready/start button.
        readyStartButton.setVisibility(View.GONE);

        rematchButton.setVisibility(View.VISIBLE);
    }

    @Override
    void refreshInviteButton(WerewolfGame game)
    {
        // As in onSeatJoined, the base refresh runs first, then the button is hidden again and its
        // listener removed.
        super.refreshInviteButton(game);

        inviteButton.setVisibility(View.GONE);

        inviteButton.setOnClickListener(null);
    }

    @Override
    void updateMasterStartButton(final WerewolfGame game, final int seat)
    {
        // Runs 100 ms later on the presenter's handler, using the final game and seat. A null game
        // makes the runnable do nothing.
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (game == null)
                {
                    return;
                }

                Role player = game.getPlayer(seat);
                if (player != null)
                {
                    seatView.setRole(player, player.getSeat());

                    // The button becomes clickable only when seat equals the master id. It then
                    // shows cancel if the master player is ready, and ready otherwise.
                    if (seat == MasterManager.getMasterId())
                    {
                        readyStartButton.setClickable(true);
                        if (game.getMasterPlayer().isReady())
                        {
                            readyStartButton.setImageResource(R.drawable.btn_wolf_cancel);
                        }
                        else
                        {
                            readyStartButton.setImageResource(R.drawable.btn_wolf_ready);
                        }
                    }

                }
            }
        }, 100);
    }
}
