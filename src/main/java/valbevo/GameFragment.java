/*
 * Runs the in-game screen of the drawing game: message ids are mapped to handlers that drive a
 * GamePresenter, and the fragment owns the word-choice and result dialogs. Handlers cast the
 * shared presenter to GamePresenter and call into it. The info, round-settle and result handlers
 * also emit 40310028, which ValbeVoUI turns into closing its answer input. onViewCreated binds the
 * member adapter and then replays ValbeVoManager's current game state (1, 2 or 3), so a recreated
 * view shows the same dialog or round display. pendingTasks keeps one delayed expression reset per
 * member, so a newer expression replaces the older pending reset.
 */
package valbevo;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.util.SparseArray;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import chatroom.expression.model2.ExpressionModel;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;
import common.ui.ViewMessageHandler;

import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoManager;
import valbevo.model.ChatMessage;
import valbevo.model.PlayRecord;
import valbevo.model.ToyInfo;
import valbevo.model.UserInfo2;
import valbevo.model.VipGoldInfo;
import valbevo.widget.ChoiceWordDialog;

import java.util.List;
import java.util.Set;

/**
 * 你画我猜游戏界面
 */
public class GameFragment extends UIFragment {

    private Dialog dialog = null;
    private Dialog infoDialog = null;               // 选词对话框
    private Dialog resultDialog = null;             // 游戏结算对话框
    /**
     * Keyed by member id, with at most one pending clearExpression runnable per member; it is only
     * read and written from message handlers and from runnables posted to the fragment's handler.
     */
    private SparseArray<Runnable> pendingTasks = new SparseArray<>();

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * The record is stored under the "info" key; onViewCreated reads it back only when the game
     * state is 1.
     */
    public static GameFragment newInstance(PlayRecord record) {
        GameFragment fragment = new GameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", record);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ids 40310009, 40310012, 40310013 and 40310017 are also registered by ValbeVoUI, so the
     * activity and this fragment both react to those messages.
     */
    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(final MessageListBuilder messages) {
        return messages
                .add(40310009, msg -> onInfoReceived(msg))
                .add(40310012, msg -> onRoundSettled(msg))
                .add(40310016, msg -> onHintRequested(msg))
                .add(40310017, msg -> onResultReceived(msg))
                .add(40310019, msg -> onMembersUpdated(msg))
                .add(40310023, msg -> onWordRefresh(msg))
                .add(40310024, msg -> onHintRefresh(msg))
                .add(40310025, msg -> onChoiceTimeout(msg))
                .add(40310013, msg -> onDrawingStateChanged(msg))
                .add(40310029, msg -> onClearRequested(msg))
                .add(40310031, msg -> onExpressionChanged(msg))
                .getMessages();
    }

    /**
     * msg.obj is expected to be a PlayRecord; showInfoDialog ignores null or an expired countdown,
     * but 40310028 is sent either way.
     */
    private void onInfoReceived(final Message message) {
        showInfoDialog((PlayRecord) message.obj);
        MessageProxy.sendEmptyMessage(40310028);
    }

    /**
     * The word dialog is dismissed first so it cannot outlive the choice phase; showRoundState
     * still refreshes the controls when the UserInfo2 is null.
     */
    private void onRoundSettled(final Message message) {
        dismissInfoDialog();
        UserInfo2 delta = (UserInfo2) message.obj;
        ((GamePresenter) presenter).showRoundState(delta);
        MessageProxy.sendEmptyMessage(40310028);
    }

    private void onHintRequested(final Message message) {
        ((GamePresenter) presenter).refreshMembers();
    }

    /**
     * Any earlier result dialog is dismissed before a new one is built; a null result shows
     * nothing, but 40310028 is still emitted.
     */
    private void onResultReceived(final Message message) {
        dismissResultDialog();

        ChatMessage result = (ChatMessage) message.obj;
        if (result != null) {
            Bitmap bitmap = ((GamePresenter) presenter).prepareResultCanvas(result);
            resultDialog = ValbeVoActions.createShareDialog(getActivity(), result, bitmap);
            resultDialog.show();
        }
        MessageProxy.sendEmptyMessage(40310028);
    }

    private void onMembersUpdated(final Message message) {
        // Unchecked cast of msg.obj to a set of ids; a null set leaves seat highlighting
        // unchanged.
        Set<Integer> speakersSet = (Set<Integer>) message.obj;
        if (speakersSet != null) {
            ((GamePresenter) presenter).highlightSeats(speakersSet);
        }
    }

    private void onWordRefresh(final Message message) {
        ((GamePresenter) presenter).stopLoading();
    }

    private void onHintRefresh(final Message message) {
        ((GamePresenter) presenter).refreshMembers();
    }

    private void onChoiceTimeout(final Message message) {
        // arg1 carries the count; GamePresenter keeps answering disabled while it is positive and
        // enables it at zero or below.
        int current = message.arg1;
        ((GamePresenter) presenter).onChoiceCountChanged(current);
    }

    private void onDrawingStateChanged(final Message message) {
        // The member list is refreshed in every game state except 4 and 0.
        if (ValbeVoManager.getGameState() != 4 && ValbeVoManager.getGameState() != 0) {
            ((GamePresenter) presenter).refreshMembers();
        }
    }

    private void onClearRequested(final Message message) {
        ((GamePresenter) presenter).showFirstThrowHint();
    }

    /**
     * arg1 is the member id and arg2 the new expression index, which is also the repository key.
     * Nothing happens for an unknown member or an unchanged index, so a repeated message is
     * ignored.
     */
    private void onExpressionChanged(final Message message) {
        VipGoldInfo player = ValbeVoManager.findMember(message.arg1);
        if (player != null && player.getIndex() != message.arg2) {
            player.setIndex(message.arg2);
            ((GamePresenter) presenter).refreshMembers();
            // With a known item, its time in seconds schedules the reset; for example, a time of 3
            // posts clearExpression 3000 ms later.
            ExpressionModel item = (ExpressionModel) ValbeVoManager.getExpressionRepository().getItemsById().get(message.arg2);
            if (item != null) {
                // The earlier pending reset for this member is cancelled first, so an older and
                // shorter expression cannot clear the new one early.
                Runnable future = pendingTasks.get(player.getMemberId());
                getHandler().removeCallbacks(future);
                Runnable task = () -> clearExpression(player);
                pendingTasks.put(player.getMemberId(), task);
                getHandler().postDelayed(task, item.getTime() * 1000);
            }
        }
    }

    /**
     * Resets the index to 0, redraws the seats, and drops this member's map entry. Any replacement
     * task would already have cancelled this one, so the entry removed is this runnable's own.
     */
    private void clearExpression(VipGoldInfo player) {
        player.setIndex(0);
        ((GamePresenter) presenter).refreshMembers();
        pendingTasks.remove(player.getMemberId());
    }

    @Override
    public int getLayoutId() {
        return R.layout.framgent_draw_guess_game;
    }

    protected GamePresenter newPresenter() {
        return new GamePresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // bindMembers runs right after the base setup, so memberAdapter exists before
        // refreshMembers or showChoiceState use it.
        super.onViewCreated(view, savedInstanceState);
        ((GamePresenter) presenter).bindMembers();
        ((GamePresenter) presenter).bindClickListeners(toList(
                viewPair(R.id.draw_guess_throw_egg, new ViewMessageHandler() {
                    @Override
                    public void handle(View v) {
                        onClick(v);
                    }

                    public void onClick(View v) {
                        // Throws the same top-candidate toy whose price showFirstThrowHint writes
                        // into the label.
                        final ToyInfo toy = ValbeVoManager.getTopCandidate();
                        ValbeVoActions.throwToy(toy);
                    }
                }),

                viewPair(R.id.draw_guess_send_gift, new ViewMessageHandler() {
                    @Override
                    public void handle(View v) {
                        onClick(v);
                    }

                    public void onClick(View v) {
                        // The gift targets whoever ValbeVoManager reports as the current drawer at
                        // click time.
                        final int memberId = ValbeVoManager.getCurrentDrawerId();
                        ValbeVoActions.sendGift(memberId);
                    }
                }),

                viewPair(R.id.draw_guess_answer_question, new ViewMessageHandler() {
                    @Override
                    public void handle(View v) {
                        onClick(v);
                    }

                    // The host activity is cast to ValbeVoUI, which opens the answer input through
                    // its presenter.
                    public void onClick(View v) {
                        ((ValbeVoUI) getActivity()).onAnswerClick();
                    }
                })
        ));

        // 显示悬浮题目提示
        if (ValbeVoManager.getGameState() == 1) {
            // State 1 replays the word-choice display from the record given to newInstance;
            // showInfoDialog drops it if its countdown has already run out.
            showInfoDialog((PlayRecord) getArguments().getParcelable("info"));
        }

        // 显示对战提示
        if (ValbeVoManager.getGameState() == 2) {
            // State 2 rebuilds the round display from the current word held by ValbeVoManager.
            UserInfo2 info = ValbeVoManager.getCurrentWord();
            ((GamePresenter) presenter).showRoundState(info);
        }

        // 显示结算面板
        if (ValbeVoManager.getGameState() == 3) {
            // State 3 recreates the share dialog the same way onResultReceived does, but from the
            // stored current result.
            dismissResultDialog();
            ChatMessage result = ValbeVoManager.getCurrentResult();
            if (result != null) {
                Bitmap bitmap = ((GamePresenter) presenter).prepareResultCanvas(result);
                resultDialog = ValbeVoActions.createShareDialog(getActivity(), result, bitmap);
                resultDialog.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        ValbeVoManager.logDebug("GameFragment onDestroyView");
        super.onDestroyView();
        // Both dialogs are dismissed and their fields cleared after the view is destroyed, so a
        // later onViewCreated starts with no stale dialog references.
        dismissInfoDialog();
        dismissResultDialog();
    }

    /**
     * The field is cleared whenever it was set, even if the dialog was already hidden, so the next
     * show always builds a fresh dialog.
     */
    private void dismissInfoDialog() {
        if (infoDialog != null) {
            if (infoDialog.isShowing()) {
                infoDialog.dismiss();
            }
            infoDialog = null;
        }
    }

    private void dismissResultDialog() {
        if (resultDialog != null) {
            if (resultDialog.isShowing()) {
                resultDialog.dismiss();
            }

            resultDialog = null;
        }
    }

    private void showInfoDialog(PlayRecord record) {
        if (record == null) {
            return;
        }
        // Remaining choice time is the record's score minus the whole seconds elapsed since its
        // timestamp. For example, score 15 with a timestamp 4.9 s ago gives 15 - 4 = 11; at 0 or
        // below nothing is shown.
        int delta = (int) ((System.currentTimeMillis() - record.getTimestamp()) / 1000);
        int count = record.getScore() - delta;
        if (count <= 0) {
            return;
        }

        ((GamePresenter) presenter).showChoiceState(record.getRank(), count);
        // The word dialog is shown only to the local master, and only when the record offers at
        // least one tag; any previous dialog is dismissed before it is replaced.
        if (MasterManager.isMaster(record.getRank()) && record.getTags() != null && record.getTags().size() > 0) {
            dismissInfoDialog();
            infoDialog = new ChoiceWordDialog(getActivity(), count, record.getDuration(), record.getTags());
            infoDialog.show();
        }
    }
}
