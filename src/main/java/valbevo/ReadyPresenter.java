/*
 * Drives the waiting-room views for ReadyFragment: the seat grid, the start/ready button, the
 * invite button and a countdown alert. The grid uses six spans, with the first three seats two
 * spans wide and the rest three. Seat data always come from ValbeVoManager. The fragment's message
 * handlers call in here to notify the adapter, and the presenter then recomputes button and invite
 * state from the local user's id via MasterManager. bindAdapter must run before any method that
 * uses memberAdapter, which is null until then.
 */
package valbevo;

import android.graphics.Color;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.Presenter;

import valbevo.adapter.ReadySeatAdapter;
import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoManager;
import valbevo.model.VipGoldInfo;
import valbevo.widget.SeatBaseView;
import valbevo.widget.WrapGridLayoutManager;

import java.util.List;
import java.util.Set;

import werewolf.widget.WerewolfTimeAlert;

public class ReadyPresenter extends Presenter<ReadyFragment> {
    /**
     * This field initializer runs after the parent constructor returns but before the constructor
     * body, so findView must already work by then.
     */
    private final WerewolfTimeAlert timeAlert = (WerewolfTimeAlert) findView(R.id.draw_guess_time_alert);
    private final RecyclerView memberList;
    private final TextView startButton;
    private final View inviteButton;
    private ReadySeatAdapter memberAdapter;

    public ReadyPresenter(ReadyFragment fragment) {
        super(fragment);
        timeAlert.setVisibility(View.INVISIBLE);
        memberList = (RecyclerView) findView(R.id.draw_guess_ready_member_list);
        startButton = (TextView) findView(R.id.draw_guess_ready_and_start);
        inviteButton = findView(R.id.draw_guess_invite);
        // Positions 0 to 2 take 2 of 6 spans each, three to a row; later positions take 3 each,
        // two to a row. For example, five seats give a row of three and then a row of two.
        WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(fragment.getContext(), 6);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position <= 2) {
                    return 2;
                }
                return 3;
            }
        });
        memberList.setLayoutManager(layoutManager);
        // With no item animator, the frequent notifyDataSetChanged calls redraw the grid without
        // animating.
        memberList.setItemAnimator(null);
    }

    public void bindAdapter(){
        // A fresh adapter is built over the current player list on every call, so each
        // refresh-members message rebuilds the whole grid.
        memberAdapter = new ReadySeatAdapter(getContext(), ValbeVoManager.getPlayers());
        memberList.setAdapter(memberAdapter);
        updateStartButton();
    }

    public void onMemberRemoved(int memberIndex) {
        timeAlert.hide();
        List<VipGoldInfo> seats = memberAdapter.getSeats();
        // A missing list or a negative index skips the notifications. Items after the removed one
        // are rebound so their positions update. For example, removing index 1 when the list now
        // holds 4 rebinds 3 items starting at 1.
        if (seats != null && memberIndex >= 0) {
            memberAdapter.notifyItemRemoved(memberIndex);
            if (memberIndex < seats.size()) {
                memberAdapter.notifyItemRangeChanged(memberIndex, seats.size() - memberIndex);
            }
        }
        updateButtons(false);
        updateInviteVisibility();
    }

    public void updateStartButton() {
        // Three outcomes: a drawing local user gets a disabled start button, a seated player gets
        // cancel, and anyone else gets ready.
        if (ValbeVoManager.isPlayerDrawing(MasterManager.getMasterId())) {
            startButton.setText(R.string.draw_guess_start_game);
            startButton.setEnabled(false);
            startButton.setTextColor(0x4CFFFFFF);
            startButton.setBackgroundResource(R.drawable.icon_draw_guess_opening_disabled);
        } else {
            startButton.setEnabled(true);
            if (ValbeVoManager.hasPlayer(MasterManager.getMasterId())) {
                startButton.setText(R.string.draw_guess_cancel);
                startButton.setBackgroundResource(R.drawable.icon_draw_guess_cancel_ready);
            } else {
                startButton.setBackgroundResource(R.drawable.icon_draw_guess_ready);
                startButton.setText(R.string.draw_guess_ready);
            }
            startButton.setEnabled(true);
        }
        updateInviteVisibility();
    }

    public void startCountdown(int duration, int position) {
        // duration is in seconds and is turned into milliseconds: 10 becomes 10000. Buttons are
        // then updated with isStarted true, which enables start for a drawing local user.
        timeAlert.show(duration * 1000, ValbeVoManager.isPlayerDrawing(position));
        updateButtons(true);
        updateInviteVisibility();
    }

    public void onStartClicked() {
        // A drawing user and a user with no seat both send true. Only a seated user who is not
        // drawing sends false.
        if (ValbeVoManager.isPlayerDrawing(MasterManager.getMasterId())) {
            ValbeVoActions.setDrawingEnabled(true);
        } else if (ValbeVoManager.hasPlayer(MasterManager.getMasterId())){
            ValbeVoActions.setDrawingEnabled(false);
        } else {
            ValbeVoActions.setDrawingEnabled(true);
        }
    }

    protected void onReadyReset() {
        updateButtons(false);
        updateInviteVisibility();
        memberAdapter.notifyDataSetChanged();
    }

    protected void refreshAll() {
        memberAdapter.notifyDataSetChanged();
        updateButtons(false);
    }

    public void onPlayerStatusChanged(int position, VipGoldInfo player) {
        // The alert is hidden for any other member's change. For the local user's own change it is
        // hidden only when that user is now drawing.
        if (MasterManager.isMaster(player.getMemberId())) {
            if (player.isDrawing()) {
                timeAlert.hide();
            }
        } else {
            timeAlert.hide();
        }
        memberAdapter.notifyDataSetChanged();
        updateButtons(false);
    }

    /**
     * isStarted matters only when the local user is drawing. True enables start in white and hides
     * the invite button; false disables start with dimmed text.
     */
    private void updateButtons(boolean isStarted) {
        if (!ValbeVoManager.isPlayerDrawing(MasterManager.getMasterId())) {
            startButton.setEnabled(true);
            if (ValbeVoManager.hasPlayer(MasterManager.getMasterId())) {
                startButton.setText(R.string.draw_guess_cancel);
                startButton.setBackgroundResource(R.drawable.icon_draw_guess_cancel_ready);
            } else {
                startButton.setBackgroundResource(R.drawable.icon_draw_guess_ready);
                startButton.setText(R.string.draw_guess_ready);
            }
        } else {
            startButton.setText(R.string.draw_guess_start_game);
            if (isStarted) {
                inviteButton.setVisibility(View.INVISIBLE);
                startButton.setEnabled(true);
                startButton.setTextColor(Color.WHITE);
                startButton.setBackgroundResource(R.drawable.icon_draw_guess_opening_normal);
            } else {
                startButton.setEnabled(false);
                startButton.setTextColor(0x4CFFFFFF);
                startButton.setBackgroundResource(R.drawable.icon_draw_guess_opening_disabled);
            }
        }
    }

    public void updatePrepareSeats(Set<Integer> speakingIndexes) {
        // Only child views currently attached to the grid are visited. Seats scrolled out of view
        // are not updated until they are rebound.
        int count = memberList.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = memberList.getChildAt(i);
            if (view != null) {
                view = ViewHelper.findView(view, R.id.draw_guess_prepare_seat_view);
                if (view != null) {
                    ((SeatBaseView)view).updateSpeaking(speakingIndexes);
                }
            }
        }
    }

    public void updateInviteVisibility() {
        int maxRound = ValbeVoManager.getMaxRound();
        Pair scores = ValbeVoManager.getScores();
        // Raw Pair whose second value is cast to Integer. Invite shows only when scores exist and
        // second is below getMaxRound: with a max of 5, a second of 3 shows it and a second of 5
        // hides it.
        if (scores != null && (Integer)scores.second < maxRound) {
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            inviteButton.setVisibility(View.INVISIBLE);
        }

    }

    public void refreshMembers() {
        // Unlike bindAdapter, this keeps the existing adapter and only rebinds its items.
        memberAdapter.notifyDataSetChanged();
    }
}
