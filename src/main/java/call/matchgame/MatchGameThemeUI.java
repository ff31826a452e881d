/*
 * Lists match-game themes sorted by descending count and lets the user pick one or a random one. A
 * pick passes the busy guards and the RECORD_AUDIO request, then enterTheme applies a two-second
 * debounce, a network check and interceptJoin before checkSceneExist runs on a background thread.
 * Replies come back as messages: 40250037 opens MatchGameLoadingUI for missing scenes, and
 * 40250034 leads to joinMatch, which opens MatchGameEnterUI or starts the call and sets
 * waitingMatch. A later 40250002 result is acted on only while waitingMatch is set. The themes
 * list, waitingMatch, enterInProgress and lastClickTime are shared between the click path, the
 * message handler and the background runnables.
 */
package call.matchgame;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CommonWebApi;

import api.cpp.request.ChatRoomRequest;

import call.matchgame.adapter.MatchGameThemeAdapter;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameSession;

import chatroom.record.manager.RoomRecordManager;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.util.OperationGuard;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.TimerText;

import valbevo.controller.ValbeVoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import werewolf.event.WerewolfManager;

/**
 * 功能描述：随机匹配界面
 */
public class MatchGameThemeUI extends BaseActivity implements AdapterView.OnItemClickListener {

    private PtrWithListView listView;
    private MatchGameThemeAdapter adapter;
    /**
     * The adapter is built on this same list instance. setThemes replaces its contents in place,
     * so a notifyDataSetChanged is enough to show new data.
     */
    private List<MatchGameSession> themes = new ArrayList<>();
    /**
     * Set and cleared inside joinMatch's background runnable. joinMatch returns early while it is
     * true.
     */
    private boolean enterInProgress = false;
    /**
     * Set once a join has actually been requested, either from joinMatch's UI runnable or the
     * chat-room dialog. It is cleared by the first match result handled while this screen is
     * visible.
     */
    private boolean waitingMatch = false;
    /**
     * Timestamp of the last accepted pick, used by the two-second debounce in enterTheme. onResume
     * resets it so a pick works at once on return.
     */
    private long lastClickTime = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, MatchGameThemeUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    private int[] messageIds = new int[]{
            40250002,
            40250003,
            40250034,
            40250037,
    };

    private String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120004:
                if (isVisible() && waitingMatch) {
                    MatchGameEnterUI.start(this);
                    dismissWaitingDialog();
                }
                break;
            case 40250002:
                dismissWaitingDialog();
                // The waiting dialog is dismissed before the check, so it closes even when this
                // screen is not waiting or not visible.
                if (isVisible() && waitingMatch) {
                    waitingMatch = false;
                    // Code 0 opens the game. Code 29 shows the forbidden dialog, taking the
                    // remaining time from msg.obj as an Integer. Any other code shows a generic
                    // failure toast.
                    if (msg.arg1 == 0) {
                        MatchGameUI.startMatchGame(this);
                    } else if (msg.arg1 == 29) {
                        showForbiddenDialog(this, (Integer) msg.obj);
                    } else {
                        showToast(R.string.random_match_more_failed_tip_2);
                    }
                }
                break;
            case 40250034:
                dismissWaitingDialog();
                // arg1 carries the scene id, and joinMatch narrows it back to int.
                joinMatch((long) msg.arg1);
                break;
            case 40250037:
                dismissWaitingDialog();
                int totalDownloadSceneCount = msg.arg1;
                // Unchecked cast: the sender must put an ArrayList<Integer> of scene ids in obj.
                ArrayList<Integer> needDownloadSceneIds = (ArrayList<Integer>) msg.obj;
                MatchGameLoadingUI.start(getContext(), needDownloadSceneIds, totalDownloadSceneCount);
                break;
            default:
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_match_game_theme);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleView().setText(R.string.random_match_more_name);
        listView = $(R.id.list_match_game_themes);
        listView.setLoadMoreEnabled(false);
        listView.setEmptyViewEnabled(false);
        listView.setLoadingViewEnabled(false);
        listView.setPullToRefreshEnabled(false);
        $(R.id.match_game_random_enter).setOnClickListener(v -> onRandomEnterClick(v));
        registerMessages(messageIds);
    }

    private void onRandomEnterClick(View view) {
        // The same guards run again in enterTheme, because the permission result can arrive after
        // the state has changed.
        if (OperationGuard.isSingleMatchingBlocked()) {
            return;
        }
        if (OperationGuard.isCallingBlocked()) {
            return;
        }

        PermissionHelper.getInstance().requestEachPermissions(this,
                permissions,
                new PermissionResultListener() {
                    @Override
                    public void onGranted(String permission) {
                        if (themes.size() > 0) {
                            // Picks an index from 0 to size - 1. Nothing happens while the list is
                            // empty, such as before the themes have loaded.
                            int position = new Random().nextInt(themes.size());
                            enterTheme(position);
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        PermissionDialogUtil.getInstance().showRationaleDialog(
                                MatchGameThemeUI.this,
                                R.string.permission_denied_dialog_record,
                                null);
                    }

                    @Override
                    public void onRationaleNeeded(String permission) {

                    }
                });
    }

    @Override
    protected void onInitData() {
        adapter = new MatchGameThemeAdapter(this, themes);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(this);
        loadThemes();
    }

    private void loadThemes() {
        // Reuses the scene list MatchGameManager already holds. The web request is made only when
        // that list is empty.
        if (MatchGameManager.getSceneList().size() > 0) {
            setThemes(MatchGameManager.getSceneList());
            adapter.notifyDataSetChanged();
        } else {
            CommonWebApi.getMatchGameThemes(result -> onThemesLoaded(result));
        }
    }

    private void onThemesLoaded(ApiResult2 result) {
        // Only a successful result changes the list. On failure the list stays as it was.
        if (result.isSuccess()) {
            // The result callback may arrive off the UI thread. The list update and the adapter
            // refresh are both sent back to it.
            Dispatcher.runOnUiThread(() -> {
                setThemes((ArrayList<MatchGameSession>) result.getData());
                refreshAdapter();
            });
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastClickTime = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (OperationGuard.isSingleMatchingBlocked()) {
            return;
        }
        if (OperationGuard.isCallingBlocked()) {
            return;
        }

        PermissionHelper.getInstance().requestEachPermissions(this,
                permissions,
                new PermissionResultListener() {
                    @Override
                    public void onGranted(String permission) {
                        // Checked again because the themes list can be replaced between the tap
                        // and the permission grant.
                        if (position >= 0 && position < themes.size()) {
                            enterTheme(position);
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        PermissionDialogUtil.getInstance().showRationaleDialog(
                                MatchGameThemeUI.this,
                                R.string.permission_denied_dialog_record,
                                null);
                    }

                    @Override
                    public void onRationaleNeeded(String permission) {

                    }
                });
    }

    private void enterTheme(int position) {
        long now = System.currentTimeMillis();
        // Example: a pick at 10,000 ms makes a pick at 11,500 ms be ignored and one at 12,000 ms
        // be accepted. The time is recorded before the later checks, so a blocked attempt still
        // starts the two-second window.
        if (now - lastClickTime < 2 * 1000) {
            return;
        }
        lastClickTime = now;

        MatchGameSession theme = themes.get(position);
        if (showNetworkUnavailableIfNeed()) return;

        if (OperationGuard.isCallingBlocked()) {
            return;
        }
        if (OperationGuard.isSingleMatchingBlocked()) {
            return;
        }

        if (interceptJoin(getContext(), theme)) {
            return;
        }

        // This dialog has no timeout. It is closed only by the 40250002, 40250034 or 40250037
        // handlers.
        showWaitingDialogWithoutTimeout(R.string.chat_room_joining);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                if (theme != null) {
                    MatchGameManager.checkSceneExist(theme.getSessionId());
                }
            }
        });
    }

    /**
     * A null list leaves the current themes untouched. The list passed in is sorted in place
     * before its items are copied.
     */
    private synchronized void setThemes(List<MatchGameSession> themes) {
        if (themes == null) return;
        this.themes.clear();
        Collections.sort(themes, (left, right) -> compareThemes(left, right));
        this.themes.addAll(themes);
    }

    private static int compareThemes(MatchGameSession left, MatchGameSession right) {
        // Descending order: counts 5 and 12 put the theme with 12 first.
        return right.getCount() - left.getCount(); // 降序
    }

    private void joinMatch(long sceneId) {
        // The scene id is stored before the network and in-progress checks, so it is set even when
        // the join stops here.
        MatchGameManager.setSceneId((int) sceneId);

        if (showNetworkUnavailableIfNeed()) return;

        if (enterInProgress) {
            return;
        }

        // With support and at least one selected user, the game UI opens directly. Otherwise the
        // UI thread either opens MatchGameEnterUI, which starts the call itself after two seconds,
        // or starts the call at once when a call is already active. waitingMatch is set in both of
        // those cases.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                enterInProgress = true;
                if (MatchGameManager.isSupported() && MatchGameManager.getSelectedUsers().size() > 0) {
                    MatchGameManager.openMatchGameUI();
                } else {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!MatchGameManager.isCallActive()) {
                                MatchGameEnterUI.start(getContext());
                            } else {
                                MatchGameManager.startCall(sceneId);
                            }
                            waitingMatch = true;
                        }
                    });
                }
                // Cleared right after posting, so the UI runnable above may still be pending when
                // the flag drops.
                enterInProgress = false;
            }
        });
    }


    private boolean interceptJoin(Context context, MatchGameSession session) {
        // Recording states 2 and 3, a werewolf join in progress, or ValbeVoManager reporting ready
        // each block the join with a toast.
        if (RoomRecordManager.getInstance().getState() == 2
                || RoomRecordManager.getInstance().getState() == 3) {
            AppUtils.showToast(R.string.chat_room_recording_tips);
            return true;
        }

        if (WerewolfManager.isJoining()) {
            AppUtils.showToast(R.string.werewolf_in_room_tips);
            return true;
        }

        if(ValbeVoManager.isReady()){
            AppUtils.showToast(R.string.draw_guess_in_room_tips);
            return true;
        }
        // Returns true whether or not the dialog is confirmed, so enterTheme stops here. The OK
        // button leaves the chat room, sets waitingMatch and requests the scene check directly,
        // without the waiting dialog or the busy guards.
        if (ChatRoomManager.isSingleMatchBlocked()) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.common_toast_in_chat_room);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChatRoomRequest.exitChatRoom();
                    waitingMatch = true;
                    MatchGameManager.checkSceneExist(session.getSessionId());
                }
            });
            builder.setNegativeButton(R.string.common_cancel, null);
            Dialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            return true;
        }

        return false;
    }

    private void showForbiddenDialog(Activity activity, int leftTime) {
        // Nothing is shown if the activity is no longer running.
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }

        View content = View.inflate(ViewCompat.getLightContextThemeWrapper(activity), R.layout.view_sys_forbid_dialog, null);
        TextView tipTextView = content.findViewById(R.id.tip);
        tipTextView.setText(R.string.random_match_more_forbidden_tip);

        TimerText time = content.findViewById(torvedor.base.R.id.time);
        time.setOrder(0);
        time.setFormat(3);
        time.setPrefixSuffix(activity.getString(R.string.chat_room_in_sys_blacklist_time_out), "");
        // A positive remaining time drives a countdown. Zero or less hides the timer and shows
        // only the tip.
        if (leftTime > 0) {
            time.setMaxDuration(leftTime);
        } else {
            time.setVisibility(View.GONE);
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setView(content);
        builder.setPositiveButton(R.string.common_i_known, null);
        AlertDialog dialog = builder.create();
        // The countdown starts when the dialog is actually shown, so the time displayed is counted
        // from that moment.
        dialog.setOnShowListener(dialogInterface -> startCountdown(time, dialogInterface));
        dialog.show();
    }

    private static void startCountdown(TimerText time, DialogInterface dialogInterface) {
        time.reset();
        time.resetAndStart();
    }
}
