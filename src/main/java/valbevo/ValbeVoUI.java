/*
 * Hosts the drawing game activity: message ids are routed to handlers that update the title,
 * stage, input box and dialogs through a ValbeVoPresenter. onInitData replays ValbeVoManager's
 * current game state once the UI exists, and several handlers check that state again before
 * acting. The activity owns one result dialog, which is dismissed on reset and on destroy. A
 * shutdown message either closes the screen or, for categories 107 and 113, asks for record
 * permission, where both choices leave the game.
 */
package valbevo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.audio.AudioPlayerManager;
import common.permission.PermissionDialogUtil;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoManager;
import valbevo.model.ChatMessage;
import valbevo.model.PlayRecord;
import valbevo.model.UserInfo2;
import valbevo.widget.ResultDialog;

import java.util.List;

import message.data.Message2;

/**
 * 你画我猜UI
 */
public class ValbeVoUI extends UIActivity {

    /**
     * Holds only the ResultDialog created in onResultShown.
     */
    private Dialog dialog = null;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Launched with a plain intent and no extras; all game state is read from ValbeVoManager.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ValbeVoUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitView() {

    }

    /**
     * 40310028 is the id GameFragment emits after its dialogs change; here it closes the answer
     * input.
     */
    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(final MessageListBuilder messages) {
        return messages
                .add(40310004, msg -> onGameStarted(msg))
                .add(40120233, msg -> onStrokeReceived(msg))
                .add(40120222, msg -> onRoundEnded(msg))
                .add(40310009, msg -> onReadyReceived(msg))
                .add(40310011, msg -> onChatReceived(msg))
                .add(40310012, msg -> onRoundSettled(msg))
                .add(40310014, msg -> onCloseRequested(msg))
                .add(40310006, msg -> onTitleRefresh(msg))
                .add(40310013, msg -> onReadyRefresh(msg))
                .add(40310008, msg -> onMasterChanged(msg))
                .add(40310017, msg -> onWordChosen(msg))
                .add(40310003, msg -> onGameReset(msg))
                .add(40310015, msg -> onResultShown(msg))
                .add(40310018, msg -> onRefreshRequested(msg))
                .add(48, msg -> onRefreshList(msg))
                .add(40310026, msg -> onShutdown(msg))
                .add(40310028, msg -> onSeatUpdate(msg))
                .getMessages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_draw_guess);
        // While this activity is in front, the hardware volume keys adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioPlayerManager.getInstance().onActivityResume();
    }

    @Override
    protected void onInitData() {
        // 在UI显示后，显示当前的游戏状态
        if (ValbeVoManager.getGameState() == 1) {
            final PlayRecord record = ValbeVoManager.getCurrentRound();
            ((ValbeVoPresenter) presenter).showStage(record);
            if (record != null) {
                // Remaining time is the combo minus the whole seconds since the record's
                // timestamp; for example, combo 20 with 6.3 s elapsed starts the timer at 14.
                int delta = (int) ((System.currentTimeMillis() - record.getTimestamp()) / 1000);
                startAnswerTimer(record.getCombo() - delta);
            }
        } else if (ValbeVoManager.getGameState() == 2) {
            ((ValbeVoPresenter) presenter).showStage((PlayRecord) null);
            showRoundInfo(ValbeVoManager.getCurrentWord());
        } else {
            ((ValbeVoPresenter) presenter).showStage((PlayRecord) null);
        }
        ((ValbeVoPresenter) presenter).showView();
        // Checked again after showView so the ready title is set last and is not overwritten by
        // the stage setup above.
        if (ValbeVoManager.getGameState() == 0) {
            showReadyTitle();
        }
    }

    /**
     * Sets the title status to the given time and blanks the title text. onReadyReceived passes
     * the full combo, and onInitData passes only the part that is left.
     */
    private void startAnswerTimer(int time) {
        ValbeVoManager.logDebug("DRAW_GUESS_START_CHOICE  time:" + time);
        ((ValbeVoPresenter) presenter).setTitleStatus(time);
        ((ValbeVoPresenter) presenter).setTitle("");
    }

    @Override
    protected void setStatusBar() {
        setStatusBarKeyboard(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and only toggles the presenter's input mode; super is not reached, so
        // back does not close the activity here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((ValbeVoPresenter) presenter).updateInputMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    private void onGameStarted(final Message message) {
        ((ValbeVoPresenter) presenter).showInputBox();
    }

    private void onStrokeReceived(final Message message) {
        ((ValbeVoPresenter) presenter).addDanmaku(message.arg1, (Message2) message.obj);

    }

    private void onRoundEnded(final Message message) {
        ((ValbeVoPresenter) presenter).onDestroy();
    }

    private void onReadyReceived(final Message message) {
        // The stage changes only in state 1, but the timer starts for any non-null record.
        PlayRecord record = (PlayRecord) message.obj;
        if (ValbeVoManager.getGameState() == 1) {
            ((ValbeVoPresenter) presenter).showStage(record);
        }
        if (record != null) {
            startAnswerTimer(record.getCombo());
        }
    }

    private void onChatReceived(final Message message) {
        if (message.obj != null) {
            ((ValbeVoPresenter) presenter).setTitle(message.obj.toString());
        }
    }

    /**
     * The answer input is dismissed even when the UserInfo2 is null and showRoundInfo does
     * nothing.
     */
    private void onRoundSettled(final Message message) {
        if (ValbeVoManager.getGameState() == 2) {
            ((ValbeVoPresenter) presenter).showStage((PlayRecord) null);
        }
        showRoundInfo((UserInfo2) message.obj);
        ((ValbeVoPresenter) presenter).dismissAnswerInput();
    }

    private void onCloseRequested(final Message message) {
        finish();
    }

    private void onTitleRefresh(final Message message) {
        showReadyTitle();
    }

    private void onReadyRefresh(final Message message) {
        if (ValbeVoManager.getGameState() == 0) {
            showReadyTitle();
        }
    }

    private void onMasterChanged(final Message message) {
        // When someone other than the local user becomes master during state 0, the ready title is
        // redrawn after 100 ms through the activity's handler.
        if (!MasterManager.isMaster(message.arg1) && ValbeVoManager.getGameState() == 0) {
            getHandler().postDelayed(ValbeVoUI.this::showReadyTitle, 100);
        }
    }

    private void onWordChosen(final Message message) {
        if (ValbeVoManager.getGameState() == 3) {
            ((ValbeVoPresenter) presenter).showStage((PlayRecord) null);
        }
        if (message.obj != null) {
            ChatMessage msg = (ChatMessage) message.obj;
            ((ValbeVoPresenter) presenter).setTitle(msg.getText());
            ((ValbeVoPresenter) presenter).setTitleStatus(msg.getType());
        }
    }

    private void onGameReset(final Message message) {
        // State 4 is set before the stage is cleared, so state-gated handlers such as
        // GameFragment's drawing-state handler skip refreshing afterwards.
        ValbeVoManager.setGameState(4);
        dismissDialog();
        ((ValbeVoPresenter) presenter).showStage((PlayRecord) null);
        showReadyTitle();
    }

    private void onResultShown(final Message message) {
        // Raw list passed to ResultDialog without element checks; a null or empty list shows no
        // dialog but still enters the waiting phase.
        List settlements = (List) message.obj;
        if (settlements != null && settlements.size() > 0) {
            dialog = new ResultDialog(this, settlements);
            dialog.show();
        }
        ((ValbeVoPresenter) presenter).showWaitingPhase();
    }

    private void onRefreshRequested(final Message message) {
        ((ValbeVoPresenter) presenter).resetFunctionBar();
    }

    private void onRefreshList(final Message message) {
        ((ValbeVoPresenter) presenter).resetFunctionBar();
    }

    private void onShutdown(final Message message) {
        int category = message.arg1;
        // Categories 107 and 113 keep the activity open and show the permission prompt; any other
        // category shows a toast and finishes.
        if (107 == category || 113 == category) {
            checkRecordPermission();
        } else {
            showToast(R.string.draw_guess_shut_down);
            finish();
        }
    }

    private void checkRecordPermission() {
        // The prompt is posted to the UI thread through Dispatcher.
        Dispatcher.runOnUiThread(() -> ValbeVoUI.showRecordPermissionDialog());
    }

    private static void showRecordPermissionDialog() {
        PermissionDialogUtil permissionDialogUtil = PermissionDialogUtil.getInstance();
        // Uses whatever activity is current, not this one; both buttons leave the game through
        // ValbeVoActions.exit(false).
        permissionDialogUtil.showConfirmDialog(
                AppUtils.getCurrentActivity(),
                R.string.go_settings_open_record_permission,
                (v, isChecked) -> openSettings(v, isChecked),
                (v, isChecked) -> onPermissionDenied(v, isChecked)
        );
    }

    private static void openSettings(View v, final boolean isChecked) {
        // The game is exited before settings are opened; if no settings activity resolves, a toast
        // is shown instead.
        ValbeVoActions.exit(false);
        try {
            PermissionDialogUtil.getInstance().openAppSettings(AppUtils.getCurrentActivity());
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(R.string.can_not_open_settings);
        }
    }

    private static void onPermissionDenied(View v, final boolean isChecked) {
        ValbeVoActions.exit(false);
    }

    private void onSeatUpdate(final Message message) {
        refreshMembers();
    }

    private void showRoundInfo(UserInfo2 userInfo) {
        if (userInfo != null) {
            // The master sees the nickname, others see the avatar string; the level becomes the
            // title status.
            String name = MasterManager.isMaster(userInfo.getUserId()) ? userInfo.getNickname() : userInfo.getAvatar();
            ((ValbeVoPresenter) presenter).setTitle(name);
            ((ValbeVoPresenter) presenter).setTitleStatus(userInfo.getLevel());
        }
    }

    private void dismissDialog() {
        // The field is cleared even when the dialog was already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void showReadyTitle() {
        // The title is formatted from the first score and the round number held by ValbeVoManager.
        final String text = getString(R.string.draw_guess_ready_main_title, ValbeVoManager.getScores().first, ValbeVoManager.getRound());
        ((ValbeVoPresenter) presenter).setTitle(text);
    }

    public void onAnswerClick() {
        ((ValbeVoPresenter) presenter).openAnswerInput();
    }

    /**
     * Closes the answer input, passing this activity to the presenter; GameFragment triggers it
     * through 40310028.
     */
    public void refreshMembers() {
        ((ValbeVoPresenter) presenter).closeAnswerInput(this);
    }

    protected ValbeVoPresenter newPresenter() {
        return new ValbeVoPresenter(this);
    }
}
