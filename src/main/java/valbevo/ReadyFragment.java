/*
 * Hosts the waiting-room screen. The parent class routes each registered message code to a handler
 * here. Most handlers pass the message's arg1, arg2 or obj straight to ReadyPresenter, which owns
 * the seat grid and the buttons. The fragment itself keeps a map of delayed tasks keyed by member
 * id. When a member switches to a seat index that has an expression item, that member is put back
 * to index 0 once the item's time runs out. Button clicks are wired in onViewCreated, right after
 * the presenter binds its adapter.
 */
package valbevo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.util.SparseArray;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import chatroom.expression.model2.ExpressionModel;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.UIFragment;
import common.ui.ViewMessageHandler;

import valbevo.controller.ValbeVoManager;
import valbevo.model.VipGoldInfo;

import java.util.List;
import java.util.Set;

/**
 * <p>
 * 等待页面
 *
 */
public class ReadyFragment extends UIFragment<ReadyPresenter> {
    /**
     * Pending seat-release runnables keyed by member id. A new switch cancels and replaces the
     * stored runnable, so at most one is kept per member.
     */
    private SparseArray<Runnable> delayedTasks = new SparseArray<>();

    protected ReadyPresenter onCreatePresenter() {
        return createPresenter();
    }

    public static ReadyFragment newInstance() {
        ReadyFragment fragment =  new ReadyFragment();
        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Handlers read only arg1, arg2 and obj, so the sender of each code must fill those fields
        // the way the matching handler below expects.
        return builder.add(40310005, this::onRefreshMembers)
                .add(40310006, this::onPlayerStateChanged)
                .add(40310007, this::onCountdownSet)
                .add(40310008, this::onSeatLeft)
                .add(40310013, this::resetReadyState)
                .add(40310019, this::onReadySeatsChanged)
                .add(40310022, this::updateInviteVisibility)
                .add(40310027, this::onDataRefresh)
                .add(40310031, this::onSeatSwitchChanged)
                .getMessages();
    }

    private void onRefreshMembers(Message message) {
        presenter.bindAdapter();
    }

    private void onPlayerStateChanged(Message message) {
        int position = message.arg1;
        VipGoldInfo player = (VipGoldInfo) message.obj;
        presenter.onPlayerStatusChanged(position, player);
    }

    private void onCountdownSet(Message message) {
        int type = message.arg1;
        int countdown = message.arg2;
        presenter.startCountdown(type, countdown);
    }

    private void onSeatLeft(Message message) {
        int masterId = message.arg1;
        int seatIndex = message.arg2;
        // If the leaving id is the local user's, the shared game state is released and the host
        // activity is finished instead of one seat being updated. This path dereferences
        // getActivity(), so the fragment must be attached.
        if (MasterManager.isMaster(masterId)) {
            ValbeVoManager.release();
            getActivity().finish();
        } else {
            presenter.onMemberRemoved(seatIndex);
        }
    }

    private void resetReadyState(Message message) {
        presenter.onReadyReset();
    }

    private void onReadySeatsChanged(Message message) {
        // Unchecked cast: obj must be a Set of seat indexes. A null obj is ignored rather than
        // passed on.
        Set<Integer> speakingIndexes = (Set<Integer>) message.obj;
        if (speakingIndexes != null) {
            presenter.updatePrepareSeats(speakingIndexes);
        }
    }

    private void updateInviteVisibility(Message message) {
        presenter.updateInviteVisibility();
    }

    private void onDataRefresh(Message message) {
        presenter.refreshAll();
    }

    private void onSeatSwitchChanged(Message message) {
        VipGoldInfo player = ValbeVoManager.findMember(message.arg1);
        // An unknown member, or a message that repeats the member's current index, changes nothing
        // and leaves any running release timer alone.
        if (player == null ||  player.getIndex() == message.arg2) {
            return;
        }
        player.setIndex(message.arg2);
        presenter.refreshMembers();
        // The new seat index doubles as the key into the expression repository. A timed release is
        // scheduled only when an item exists under that key.
        ExpressionModel item = (ExpressionModel) ValbeVoManager.getExpressionRepository().getItemsById().get(message.arg2);
        if (item != null) {
            // The member's earlier release is cancelled first, so only the latest switch decides
            // when the seat is released.
            Runnable task = delayedTasks.get(player.getMemberId());
            getHandler().removeCallbacks(task);
            task = () -> ReadyFragment.this.releaseSeat(player);
            delayedTasks.put(player.getMemberId(), task);
            // getTime() is read as seconds: a time of 3 posts the release 3000 ms later on the
            // fragment's handler.
            getHandler().postDelayed(task, item.getTime() * 1000);
        }
    }

    private void releaseSeat(VipGoldInfo player) {
        // Puts the member back at index 0 and redraws the grid. It then drops the map entry so the
        // next switch starts without a stale task.
        player.setIndex(0);
        presenter.refreshMembers();
        delayedTasks.remove(player.getMemberId());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draw_guess_ready;
    }

    protected ReadyPresenter createPresenter() {
        return new ReadyPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grid is filled as soon as the view exists. Later refresh-members messages rebuild it
        // through the same call.
        presenter.bindAdapter();
        presenter.bindClickListeners(
                toList(
                viewPair(R.id.draw_guess_ready_and_start, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    // The start/ready button's effect depends on whether the local user is drawing
                    // or seated, which the presenter decides.
                    public void onClick(View view) {
                        presenter.onStartClicked();
                    }
                }), viewPair(R.id.draw_guess_invite, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View view) {
                        // The value from getMaxRound is used as the room id. Zero means there is
                        // none, and then no share sheet is opened.
                        int roomId = ValbeVoManager.getMaxRound();
                        if (roomId != 0) {
                            ValbeVoInviteShareHandler handler = new ValbeVoInviteShareHandler(getBaseActivity(), roomId);
                            handler.shareNow();
                        }
                    }
                })
                )
        );
    }
}
