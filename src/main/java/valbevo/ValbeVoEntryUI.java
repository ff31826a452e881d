/*
 * Entry activity for the game: it sets the layout, fills ValbeVoCache on create, and on every
 * resume asks ValbeVoActions, on a common thread, to set the brush for the current user and load
 * the rank list. Two message ids are routed to the presenter, one refreshing the rank avatars and
 * the other passing a PlayerScore to updatePoints. Click handlers open rule pages or the rank
 * screen, search for a room, join a game or create a room; the last three first request audio
 * recording permission and then apply their own checks before calling ValbeVoManager.
 */
package valbevo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;

import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.UIActivity;
import common.ui.ViewMessageHandler;
import common.util.OperationGuard;

import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoCache;
import valbevo.controller.ValbeVoManager;
import valbevo.model.PlayerScore;

import java.util.List;

import werewolf.event.WerewolfManager;
import werewolf.widget.SearchRoomDialog;

public class ValbeVoEntryUI extends UIActivity {

    /**
     * Requested only by the three handlers that lead into a game room.
     */
    private String[] permissions = {
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected ValbeVoEntryPresenter createPresenter() {
        // The handlers below cast presenter to this type, so it must stay a ValbeVoEntryPresenter.
        return new ValbeVoEntryPresenter(this);
    }

    public static void launch(Context context) {
        // No extras are passed; the screen takes its data from ValbeVoCache and from the loads
        // started in onResume.
        context.startActivity(new Intent(context, ValbeVoEntryUI.class));
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Each message id is routed to a handler on this activity; the second carries a
        // PlayerScore in obj.
        return builder.add(40310030, this::handleRecordRefresh)
                .add(40310020, this::handlePointsUpdate)
                .getMessages();
    }

    private void handleRecordRefresh(Message message) {
        ((ValbeVoEntryPresenter) presenter).refreshRankHeads();
    }

    private void handlePointsUpdate(Message message) {
        // The cast expects obj to be a PlayerScore or null; null is passed on and ignored by
        // updatePoints, any other type throws ClassCastException.
        PlayerScore point = (PlayerScore) message.obj;
        ((ValbeVoEntryPresenter) presenter).updatePoints(point);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_draw_guess_entry);
        // The cache is filled after the layout is set; the presenter's reset clears it again.
        ValbeVoCache.init();
    }

    @Override
    protected void setStatusBarLowVersion() {
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the rank or rule screens loads the data again;
        // the work is posted to the dispatcher's common thread rather than run inline.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Both calls run in this order on the same thread, so the brush is set before the
                // rank list load starts.
                ValbeVoActions.setBrush(MasterManager.getMasterId());
                ValbeVoActions.loadRankList();
            }
        });
    }

    @Override
    protected void onInitView() {
        // Each pair ties a view id to a handler whose handle method just forwards the clicked view
        // to its onClick.
        presenter.bindClickListeners(toList(
                newPair(R.id.draw_guess_record_root, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View view) {
                        // The record page and the rules page below share openRuleWeb and differ
                        // only in the URL string resource.
                        ValbeVoActions.openRuleWeb(R.string.draw_guess_web_page_url_record);
                    }
                }),
                newPair(R.id.btn_draw_guess_exit, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View view) {
                        finish();
                    }
                }),
                newPair(R.id.draw_guess_game_rule, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View view) {
                        ValbeVoActions.openRuleWeb(R.string.draw_guess_web_page_url_help);
                    }
                }),
                newPair(R.id.draw_guess_rankings_head_root, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View view) {
                        // This and the next rank area both open the rank screen without choosing a
                        // rank type.
                        ValbeVoRankUI.start(ValbeVoEntryUI.this);
                    }
                }),
                newPair(R.id.draw_guess_rankings_root, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View view) {
                        ValbeVoRankUI.start(ValbeVoEntryUI.this);
                    }
                }),
                newPair(R.id.rtv_draw, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View v) {
                        // Rank types 1, 2 and 3 match the cache keys the presenter reads for these
                        // three avatars.
                        ValbeVoRankUI.startWithRankType(ValbeVoEntryUI.this, 1);
                    }
                }),
                newPair(R.id.rtv_guess, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View v) {
                        ValbeVoRankUI.startWithRankType(ValbeVoEntryUI.this, 2);
                    }
                }),
                newPair(R.id.rtv_throw, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View v) {
                        ValbeVoRankUI.startWithRankType(ValbeVoEntryUI.this, 3);
                    }
                }),
                newPair(R.id.draw_guess_find_room, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View view) {
                        PermissionHelper.getInstance().requestEachPermissions(ValbeVoEntryUI.this, permissions,
                                new PermissionResultListener() {
                                    @Override
                                    public void onGranted(String permission) {
                                        // canStartGame shows a toast for the first blocking state
                                        // it finds; readiness is checked only after all those
                                        // checks pass.
                                        if (!canStartGame()) {
                                            return;
                                        }
                                        // When ValbeVoManager already reports ready, a toast is
                                        // shown instead of opening the search dialog.
                                        if (ValbeVoManager.isReady()) {
                                            AppUtils.showToast(R.string.draw_guess_in_game_room);
                                        } else {
                                            showSearchRoomDialog();
                                        }
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                        // On refusal a rationale dialog is shown with the
                                        // record-permission text; the three room handlers share
                                        // this response.
                                        PermissionDialogUtil.getInstance()
                                                .showRationaleDialog(ValbeVoEntryUI.this, R.string.permission_denied_dialog_record, null);
                                    }

                                    @Override
                                    public void onRationaleNeeded(String permission) {

                                    }
                                });
                    }
                }),
                newPair(R.id.draw_guess_entry_game_root, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View v) {
                        PermissionHelper.getInstance().requestEachPermissions(ValbeVoEntryUI.this, permissions,
                                new PermissionResultListener() {
                                    @Override
                                    public void onGranted(String permission) {
                                        // Quick join uses OperationGuard instead of canStartGame
                                        // and skips the isReady check used by search and create.
                                        if (OperationGuard.isSingleMatchingBlocked()) {
                                            return;
                                        }
                                        if (OperationGuard.isCallingBlocked()) {
                                            return;
                                        }
                                        // Joins with room 0 and the flag false; room creation
                                        // below makes the same call with the flag true.
                                        ValbeVoManager.joinGame(ValbeVoEntryUI.this, 0, false);
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                        PermissionDialogUtil.getInstance()
                                                .showRationaleDialog(ValbeVoEntryUI.this, R.string.permission_denied_dialog_record, null);
                                    }

                                    @Override
                                    public void onRationaleNeeded(String permission) {

                                    }
                                });
                    }

                }),
                newPair(R.id.draw_guess_create_room, new ViewMessageHandler() {
                    @Override
                    public void handle(View o) {
                        onClick(o);
                    }

                    public void onClick(View view) {
                        PermissionHelper.getInstance().requestEachPermissions(ValbeVoEntryUI.this, permissions,
                                new PermissionResultListener() {
                                    @Override
                                    public void onGranted(String permission) {
                                        // Room creation checks only isReady, without canStartGame
                                        // or OperationGuard.
                                        if (ValbeVoManager.isReady()) {
                                            AppUtils.showToast(R.string.draw_guess_in_game_room);
                                        } else {
                                            ValbeVoManager.joinGame(ValbeVoEntryUI.this, 0, true);
                                        }
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                        PermissionDialogUtil.getInstance()
                                                .showRationaleDialog(ValbeVoEntryUI.this, R.string.permission_denied_dialog_record, null);
                                    }

                                    @Override
                                    public void onRationaleNeeded(String permission) {

                                    }
                                });
                    }
                })
        ));
    }

    /**
     * Checks run in this order and the first match returns, so a user who is matching and also in
     * a call sees only the matching toast.
     */
    private boolean canStartGame() {
        if (SingleMatchManager.isMatching()) {
            AppUtils.showToast(R.string.single_matching_prompt);
            return false;
        }

        if (CallManager.isCallActive()) {
            AppUtils.showToast(R.string.common_toast_calling_not_operate);
            return false;
        }

        if (MatchGameManager.isSupported()) {
            AppUtils.showToast(R.string.common_toast_random_match_not_operate);
            return false;
        }

        if (WerewolfManager.isJoining()) {
            AppUtils.showToast(R.string.werewolf_in_room_tips);
            return false;
        }

        if (ChatRoomManager.isSingleMatchBlocked()) {
            AppUtils.showToast(R.string.common_toast_in_chat_room_not_operate);
            return false;
        }
        return true;
    }

    private void showSearchRoomDialog() {
        // The dialog reports the room id it found through onSearch; joining that room is left to
        // ValbeVoManager.tryJoinRoom.
        SearchRoomDialog dialog = new SearchRoomDialog(this);
        dialog.setOnSearchListener(new SearchRoomDialog.OnRoomSearchListener() {
            @Override
            public void onSearch(int roomId) {
                // A room id of 0 shows a centered not-found toast and no join is attempted.
                if (roomId == 0) {
                    AppUtils.showToastInCenter(R.string.werewolf_search_room_not_found);
                    return;
                }

                ValbeVoManager.tryJoinRoom(ValbeVoEntryUI.this, roomId);

            }
        });
        dialog.show();
    }

}
