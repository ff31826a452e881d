/*
 * Drives the game screen's views for GameFragment: the member grid, answer button, throw and gift
 * buttons, drawing toolbar and drawing canvas. Fragment handlers call its show and refresh
 * methods. It also registers as the canvas manager singleton's listener, so it can enable drawing
 * once a session starts. masterId is set by showChoiceState or showRoundState and decides in
 * onStartGraffiti whether the local user may draw. memberAdapter is only assigned in bindMembers,
 * so that must run before refreshMembers, showChoiceState or onInit.
 */
package valbevo;

import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.yw.canvas.YWCanvasManager;
import com.yw.canvas.YWCanvasManagerListener;
import com.yw.canvas.YWCanvasView;

import common.ui.Presenter;

import valbevo.adapter.GameMemberAdatper;
import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoManager;
import valbevo.model.ChatMessage;
import valbevo.model.ToyInfo;
import valbevo.model.UserInfo2;
import valbevo.model.VipGoldInfo;
import valbevo.widget.ChoiceWordLoadingView;
import valbevo.widget.DrawToolBar;
import valbevo.widget.SeatBaseView;
import valbevo.widget.ToyAnimView;

import java.util.Set;

/**
 * 你画我猜 游戏
 */
public class GamePresenter extends Presenter<GameFragment> implements YWCanvasManagerListener {

    private GameMemberAdatper memberAdapter;
    /**
     * Compared through MasterManager.isMaster in onStartGraffiti; showChoiceState stores the rank
     * here and showRoundState stores the round's user id.
     */
    private int masterId;
    private String wordText = "";

    /**
     * Views are looked up in field initialisers, which run right after super(host), so findView
     * must already work at construction time.
     */
    private final RecyclerView memberList = (RecyclerView) findView(R.id.draw_guess_game_member_list);
    private final ChoiceWordLoadingView choiceWordLoading = (ChoiceWordLoadingView) findView(R.id.draw_guess_choice_word_loading);
    private final TextView answerButton = (TextView) findView(R.id.draw_guess_answer_question);
    private final ImageView throwEggButton = (ImageView) findView(R.id.draw_guess_throw_egg);
    private final TextView throwEggText = (TextView) findView(R.id.draw_guess_throw_egg_text);
    private final ImageView sendGiftButton = (ImageView) findView(R.id.draw_guess_send_gift);
    private final DrawToolBar drawToolBar = (DrawToolBar) findView(R.id.draw_guess_draw_tool_bar);
    private final ToyAnimView eggAnimView = (ToyAnimView) findView(R.id.draw_guess_egg_anim_layout);
    private final YWCanvasView canvasView = (YWCanvasView) findView(R.id.draw_guess_scrawl_canvas_view);

    public GamePresenter(GameFragment host) {
        super(host);
        // Five seats per row; item animations are switched off because seats are redrawn through
        // whole-list notifyDataSetChanged calls.
        memberList.setLayoutManager(new GridLayoutManager(host.getContext(), 5));
        memberList.setItemAnimator(null);
        answerButton.setVisibility(View.INVISIBLE);
        drawToolBar.setVisibility(View.GONE);

        canvasView.setZOrderOnTop(false);
        // The canvas background uses the game background colour, the same colour
        // prepareResultCanvas passes when it captures the bitmap.
        final int color = AppUtils.getContext().getResources().getColor(R.color.draw_guess_game_bg);
        canvasView.setCanvasColor(color);
        // Registering here routes onStartGraffiti and the other session callbacks to this
        // presenter.
        YWCanvasManager.getInstance().setListener(this);
    }

    @Override
    protected void onInit() {
        super.onInit();
        memberAdapter.notifyDataSetChanged();
        updateControls();
    }

    public void bindMembers() {
        memberAdapter = new GameMemberAdatper(ValbeVoManager.getPlayers());
        memberList.setAdapter(memberAdapter);
        showFirstThrowHint();
    }

    /**
     * The label is updated only for a toy with a positive price; otherwise the previous text
     * stays.
     */
    public void showFirstThrowHint() {
        final ToyInfo toy = ValbeVoManager.getTopCandidate();
        if (toy != null && toy.getPrice() > 0) {
            final String text = AppUtils.getContext().getResources().getString(R.string.draw_guess_first_throw_toy, toy.getPrice());
            throwEggText.setText(text);
        }
    }

    /**
     * Enters the word-choice phase. updateControls runs first so the later settings win. The
     * canvas is cleared and locked, and non-masters see the countdown and get a disabled answer
     * button.
     */
    public void showChoiceState(int rank, int count) {
        masterId = rank;
        updateControls();
        ValbeVoActions.clearCanvas();
        canvasView.setEnableDraw(false);
        if (MasterManager.isMaster(rank)) {
            choiceWordLoading.hide();
        } else {
            choiceWordLoading.show(rank, count);
            answerButton.setEnabled(false);
        }
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * updateControls runs even when the record is null; only a non-null record restarts the
     * drawing session, stopping the previous one first.
     */
    public void showRoundState(UserInfo2 record) {
        updateControls();
        if (record == null) {
            return;
        }

        wordText = record.getAvatar();
        masterId = record.getUserId();
        YWCanvasManager.getInstance().stopGraffiti();
        // The session is joined as the local master id, and the record's signature, country and
        // gender are passed through unchanged.
        YWCanvasManager.getInstance().startGraffiti(canvasView,
                MasterManager.getMasterId(), record.getSignature(),
                record.getCountry(), record.getGender());
        // The drawer gets a black brush of width 2. Other players get the answer button enabled
        // only in game state 2, and only while their own point is not positive.
        if (MasterManager.isMaster(record.getUserId())) {
            ValbeVoActions.setLineColor(R.color.draw_guess_brush_black);
            ValbeVoActions.setLineWidth(2);
        } else {
            choiceWordLoading.hide();
            final VipGoldInfo penMember = ValbeVoManager.findMember(MasterManager.getMasterId());
            if (penMember != null && penMember.getPoint() > 0) {
                answerButton.setEnabled(false);
            } else {
                AppLogger.v("1 mAnswerQuestion.setEnabled = " + (ValbeVoManager.getGameState() == 2));
                answerButton.setEnabled(ValbeVoManager.getGameState() == 2);
            }
        }
    }

    /**
     * Switches the layout between drawer and guesser. A guesser's answer button is disabled when
     * their point is already above 0 or the game is in state 1, and enabled otherwise.
     */
    public void updateControls() {
        if (ValbeVoManager.isMasterInGame()) {
            sendGiftButton.setVisibility(View.GONE);
            throwEggButton.setVisibility(View.GONE);
            drawToolBar.setVisibility(View.VISIBLE);
            answerButton.setVisibility(View.INVISIBLE);
            answerButton.setEnabled(false);
        } else {
            sendGiftButton.setVisibility(View.VISIBLE);
            throwEggButton.setVisibility(View.VISIBLE);
            drawToolBar.setVisibility(View.GONE);
            answerButton.setVisibility(View.VISIBLE);
            final VipGoldInfo penMember = ValbeVoManager.findMember(MasterManager.getMasterId());
            if (penMember  != null && penMember.getPoint() > 0) {
                answerButton.setEnabled(false);
            } else {
                AppLogger.v("3 mAnswerQuestion.setEnabled = " + (ValbeVoManager.getGameState() != 1));
                if (ValbeVoManager.getGameState() == 1) {
                    answerButton.setEnabled(false);
                } else {
                    answerButton.setEnabled(true);
                }
            }
        }
    }

    public void stopLoading() {
        eggAnimView.spawnEgg();
    }

    public void refreshMembers() {
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * A null result returns null without touching any view. Otherwise answering and the toolbar
     * are locked, the canvas is snapshotted over the background colour, and drawing is disabled.
     */
    public Bitmap prepareResultCanvas(ChatMessage result) {
        if (result == null) {
            return null;
        }

        answerButton.setEnabled(false);
        drawToolBar.setVisibility(View.GONE);
        final int color = AppUtils.getContext().getResources().getColor(R.color.draw_guess_game_bg);
        Bitmap bitmap = canvasView.getBitmap(color);
        canvasView.setEnableDraw(false);
        return bitmap;
    }

    @Override
    public void onStartGraffiti(int i, String s) {
        ValbeVoManager.logDebug("Graffiti >>> onStartGraffiti i:" + i + " s:" + s);
        // Only code 0 changes drawing: the canvas is enabled when masterId is the local user's and
        // disabled for everyone else.
        if (i == 0) {
            if (MasterManager.isMaster(masterId)) {
                canvasView.setEnableDraw(true);
            } else {
                canvasView.setEnableDraw(false);
            }
        }
    }

    @Override
    public void onServerDisconnected() {
        ValbeVoManager.logDebug("Graffiti >>> onServerDisconnected");
    }

    @Override
    public void onMemberClearCanvas() {
        ValbeVoManager.logDebug("Graffiti >>> onMemberClearCanvas");
    }

    public void highlightSeats(Set<Integer> speakers) {
        // Only the currently attached child views are visited; seats bound after this call are not
        // updated by it.
        final int count = memberList.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = memberList.getChildAt(i);
            if (view != null && view instanceof SeatBaseView) {
                ((SeatBaseView) view).updateSpeaking(speakers);
            }
        }
    }

    public void onChoiceCountChanged(int count) {
        // A positive count plays sound 1 and keeps answering disabled; zero or below plays sound 2
        // and enables the answer button.
        if (count > 0) {
            ValbeVoManager.playSound(1);
            answerButton.setEnabled(false);
        } else {
            ValbeVoManager.playSound(2);
            AppLogger.v("2 mAnswerQuestion.setEnabled = true");
            answerButton.setEnabled(true);
        }
    }
}
