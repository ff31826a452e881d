/*
 * Shows a bottom-anchored recording panel for the chat room and drives the shared
 * RoomRecordManager singleton. The start/pause button calls prepare, pause or resume. The done
 * button either asks the recorder to stop or submits a finished file. Close asks before discarding
 * anything. The panel redraws from the registered message codes, most of which the manager and the
 * record callbacks send as the countdown ticks, recording starts, seconds pass, recording pauses
 * or resumes, and recording ends. Each update method reads the manager's integer state (0 to 4)
 * and sets only its own view, so they can be called in any order.
 */
package chatroom.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import booter.ActivityBooter;

import chatroom.common.util.TimeFormatter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;

import api.request.RoomWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewExtension;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.BaseActivity;
import common.widget.SoundWaveView;

import moment.data.MomentUtils;

import static chatroom.record.manager.RoomRecordManager.getInstance;

public class RoomRecorderUI extends BaseActivity {

    /**
     * Static flag for other code to read. It is set true in onPreInitView and cleared in onPause
     * only once the activity is finishing, so it stays true while the panel is merely covered.
     */
    public static boolean active;

    private Button closeButton;
    private Button minimizeButton;
    private Button startPauseButton;
    private Button doneButton;
    private TextView startTipsText;
    private TextView timeText;
    private SoundWaveView soundWaveView;

    private int themeColor;
    private int secondaryColor;

    /**
     * True from the first countdown tick (message 40120104) until recording starts (40120102).
     * While set, onKeyDown swallows the back key.
     */
    private boolean backLocked;

    /**
     * handleMessage has a case for each of these ten codes. Any other code falls through to
     * default.
     */
    private int[] messageCodes = {
            40120104,
            40120102,
            40120103,
            40120105,
            40120033,
            40120112,
            40120113,
            40120219,
            40120215,
            40120016
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_record);
        getWindow().setGravity(Gravity.BOTTOM);
        overridePendingTransition(R.anim.music_player_slide_up_in, 0);

        // For a window with bottom gravity, y is the offset up from the bottom edge, so the panel
        // sits 66.6 dp above it. It slides up on entry, matching the slide-down exit in finish.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.y = ViewHelper.dp2px(this, 66.6F);
        getWindow().setAttributes(layoutParams);

        // If the booter has a different, still-alive activity recorded for this class, this new
        // instance closes itself so a second panel does not stack on the first.
        ActivityBooter.SplashState state = ActivityBooter.getSplashState(RoomRecorderUI.class);
        if (state != null && state.getActivity() != this && state.isAlive()) {
            finish();
        }
    }

    @Override
    protected void onPreInitView() {
        active = true;

        Resources resources = getResources();
        themeColor = resources.getColor(R.color.v5_theme_color);
        secondaryColor = resources.getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color);
    }

    @Override
    protected void onInitView() {
        soundWaveView = (SoundWaveView) findViewById(R.id.chat_room_recorder_voice_anim_view);
        timeText = (TextView) findViewById(R.id.chat_room_recorder_time);
        startTipsText = (TextView) findViewById(R.id.chat_room_recorder_start_tips);
        closeButton = (Button) findViewById(R.id.chat_room_recorder_close);
        minimizeButton = (Button) findViewById(R.id.chat_room_recorder_minimize);
        startPauseButton = (Button) findViewById(R.id.chat_room_recorder_start_pause);
        doneButton = (Button) findViewById(R.id.chat_room_recorder_done);

        closeButton.setOnClickListener(this::onCloseClicked);
        minimizeButton.setOnClickListener(this::onMinimizeClicked);
        // Non-owners in a room whose limit type is not 0 cannot record. showLimitToast shows a
        // hint for types 1, 3 and 4 and stays silent for others, and the panel closes without
        // touching the recording state. The owner, or a missing room info, goes straight to
        // toggleRecord.
        startPauseButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
                if (!ChatRoomManager.isOwner(MasterManager.getMasterId()) && roomInfo2 != null) {
                    if (roomInfo2.getLimitType() != 0) {
                        getInstance().showLimitToast(roomInfo2.getLimitType());
                        finish();
                        return;
                    }
                }
                toggleRecord();
            }
        });
        doneButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // State 4 is set only by onAudioRecordEnd for request type 0, after recording has
                // already stopped, so the file is sent at once. reset runs first and leaves
                // filePath in place, so submitRecord can still read the path.
                if (getInstance().getState() == 4) {
                    // 直接发送
                    getInstance().reset();
                    submitRecord();
                } else {
                    // Recordings under ten elapsed seconds are refused with a tip. Otherwise
                    // stopRecording only asks the native recorder to stop; the state change and
                    // the next step arrive later through message 40120105.
                    if (getInstance().getElapsedSeconds() < 10) {
                        showToast(R.string.chat_room_record_time_tips);
                    } else {
                        getInstance().stopRecording();
                    }
                }
            }
        });
        registerMessages(messageCodes);
    }

    private void onCloseClicked(View v) {
        confirmClose();
    }

    private void onMinimizeClicked(View v) {
        finish();
    }

    @Override
    protected void onInitData() {

        // Brings every view in line with the manager's current state. Because the manager is a
        // singleton that outlives this activity, that state can be mid-recording if the panel was
        // minimized and reopened.
        updateStartButton();
        updateTipsVisibility();
        updateDoneButton();
        updateTimeText();
        updateWaveAnim();

        // 40120110 is sent both when the panel opens and, from onPause, when it finishes, each
        // time after active has been updated.
        MessageProxy.sendEmptyMessage(40120110);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause also runs when another window covers the panel. Only a finishing activity clears
        // active and announces it.
        if (isFinishing()) {
            active = false;
            MessageProxy.sendEmptyMessage(40120110);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back key-down events are swallowed while locked. Other keys, and back presses while
        // unlocked, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && backLocked) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the exit uses the slide-down animation whichever path
        // closes the panel.
        overridePendingTransition(0, R.anim.music_player_slide_down_out);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // These codes close the panel without calling into the manager.
            case 40120016:
            case 40120215:
            case 40120219:
                finish();
                break;
            case 40120033:
                finish();
                break;
            // Recording has started, sent when the countdown or the played audio ends. Redraw
            // everything and unlock the controls that the countdown locked.
            case 40120102:
                updateDoneButton();
                updateTimeText();
                updateStartButton();
                updateWaveAnim();
                unlockControls();
                break;
            // Sent by the elapsed timer once per counted second.
            case 40120103:// 主线程更新录制的时间
                updateTimeText();
                updateDoneButton();
                break;
            // Sent on each countdown tick. Redraws the digit and locks close, minimize, back and
            // outside touch until recording starts.
            case 40120104:
                updateStartButton();
                lockControls();
                break;
            // A finishing panel ignores this. arg1 1 submits the file and arg1 0 just closes. Any
            // other value redraws the panel from the manager's state, which onAudioRecordEnd has
            // already reset before sending.
            case 40120105:// 录制结束
                if (isFinishing()) {
                    return false;
                }
                if (msg.arg1 == 1) {
                    submitRecord();
                    return false;
                }
                if (msg.arg1 == 0) {
                    finish();
                    return false;
                }
                updateDoneButton();
                updateStartButton();
                updateWaveAnim();
                updateTimeText();
                updateTipsVisibility();
                break;
            // Pause and resume. The wave runs only in state 2, and updateWaveAnim also redraws the
            // start/pause icon.
            case 40120112:
            case 40120113:
                updateWaveAnim();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 提示用户关闭，停止录制
     */
    private void confirmClose() {
        // In state 0 nothing is counting down or recording, so the panel closes without asking.
        if (getInstance().getState() == 0) {
            finish();
        } else {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.moment_restart_tips);
            // State 4 means recording already ended, so the manager is reset and the file deleted;
            // the path is read after reset because reset keeps filePath. Otherwise the path is
            // cleared before stopping, so when the end callback arrives the file is no longer
            // reachable through getFilePath.
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (getInstance().getState() == 4) {
                        getInstance().reset();
                        finish();
                        StorageUtil.deleteFile(getInstance().getFilePath());
                    } else {
                        finish();
                        getInstance().clearFilePath();
                        getInstance().stopRecording();
                    }
                }
            });
            builder.setNegativeButton(R.string.common_cancel, null);
            AlertDialog dialog = builder.create();
            // Neither back nor an outside touch dismisses the dialog; only its two buttons do.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void toggleRecord() {
        // State 0 logs the attempt and starts the countdown. During the countdown (state 1) a
        // press only redraws. State 2 pauses and state 3 resumes. State 4 does nothing, since
        // updateStartButton disables the button there.
        switch (getInstance().getState()) {
            case 0:
                RoomWebApi.insertRoomRecordLog(2);
                getInstance().prepare(2);
                updateTipsVisibility();
                updateStartButton();
                break;
            case 1:
                // 预录制
                updateStartButton();
                break;
            case 2:
                getInstance().pauseRecording(2);
                break;
            case 3:
                getInstance().resumeRecording(2);
                break;
            default:
                break;
        }
    }

    private void submitRecord() {
        String file = getInstance().getFilePath();
        // A file MomentUtils rejects does nothing and the panel stays open. A valid file is
        // detached from the manager and sent with message 40120319 (room id cast to int, 2, path)
        // only for the owner or an unrestricted room. The panel then closes whether or not it was
        // sent.
        if (MomentUtils.isValidRecordFile(file)) {
            getInstance().clearFilePath();
            RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
            if (roomInfo2 != null) {
                if (ChatRoomManager.isOwner(MasterManager.getMasterId()) || roomInfo2.getLimitType() == 0) {
                    MessageProxy.sendMessage(40120319, (int) roomInfo2.getRoomId(), 2, file);
                }
            }
            finish();
        }
    }

    private void updateStartButton() {
        // State 1 keeps whatever enabled flag the button had and shows the countdown digit. State
        // 4 is the only state that disables the button.
        switch (getInstance().getState()) {
            case 0:
                startPauseButton.setEnabled(true);
                ViewExtension.setBackgroundResource(startPauseButton, R.drawable.icon_room_record_start);
                break;
            case 1:
                setPreparingIcon(getInstance().getCountdown());
                break;
            case 2:
                startPauseButton.setEnabled(true);
                ViewExtension.setBackgroundResource(startPauseButton, R.drawable.icon_room_record_pause);
                break;
            case 3:
                startPauseButton.setEnabled(true);
                ViewExtension.setBackgroundResource(startPauseButton, R.drawable.icon_room_record_start);
                break;
            case 4:
                ViewExtension.setBackgroundResource(startPauseButton, R.drawable.icon_room_record_disabled);
                startPauseButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    private void setPreparingIcon(int countdown) {
        int drawableResId;

        // Countdown values 3 and 2 have their own drawables; every other value, including 1 and
        // the 0 of the last tick, uses preparing_1. The manager starts at 4 and decrements before
        // each message, so the four ticks show 3, 2, 1 and then preparing_1 again.
        switch (countdown) {
            case 2:
                drawableResId = R.drawable.room_record_preparing_2;
                break;
            case 3:
                drawableResId = R.drawable.room_record_preparing_3;
                break;
            default:
                drawableResId = R.drawable.room_record_preparing_1;
                break;
        }

        Button v = startPauseButton;
        ViewExtension.setBackgroundResource(v, drawableResId);
    }

    private void updateTipsVisibility() {
        // The start tip shows only in state 0, before anything has been prepared.
        startTipsText.setVisibility(getInstance().getState() == 0 ? View.VISIBLE : View.GONE);
    }

    private void updateTimeText() {
        int state = getInstance().getState();
        // Only while recording or paused, shows the elapsed time in the theme color, then "/" and
        // the total duration in the secondary color. Other states use INVISIBLE rather than GONE,
        // so the text keeps its space in the layout.
        switch (state) {
            case 2:
            case 3:
                timeText.setVisibility(View.VISIBLE);
                int elapsed = getInstance().getElapsedSeconds();
                int duration = getInstance().getDuration();

                CharSequence elapsedText = TextHelper.tint(TimeFormatter.formatDuration(elapsed), themeColor);
                CharSequence totalText = TextHelper.tint(TimeFormatter.formatDuration(duration), secondaryColor);
                CharSequence divider = TextHelper.tint("/", secondaryColor);

                timeText.setText(TextUtils.concat(elapsedText, divider, totalText));
                break;
            default:
                timeText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void updateWaveAnim() {
        // The wave runs only in state 2; paused and every other state stop and hide it. The method
        // ends by redrawing the start button so its icon matches.
        switch (getInstance().getState()) {
            case 2:
                soundWaveView.setVisibility(View.VISIBLE);
                soundWaveView.start();
                break;
            case 3:
                soundWaveView.stop();
                soundWaveView.setVisibility(View.GONE);
                break;
            default:
                soundWaveView.stop();
                soundWaveView.setVisibility(View.GONE);
                break;
        }

        updateStartButton();
    }

    private void updateDoneButton() {
        // Done shows while recording, paused or in state 4, and is hidden in state 0 and during
        // the countdown.
        switch (getInstance().getState()) {
            case 2:
            case 3:
            case 4:
                doneButton.setVisibility(View.VISIBLE);
                break;
            default:
                doneButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Dims and disables close and minimize, and stops outside touches from finishing the activity.
     * Together with backLocked, this leaves the user no control that closes the panel during the
     * countdown.
     */
    private void lockControls() {
        backLocked = true;

        closeButton.setEnabled(false);
        closeButton.setAlpha(0.4F);

        minimizeButton.setEnabled(false);
        minimizeButton.setAlpha(0.4F);

        // 禁用点击外部关闭
        setFinishOnTouchOutside(false);
    }

    /**
     * Reverses lockControls step for step. It is called only when recording starts (40120102).
     */
    private void unlockControls() {
        backLocked = false;

        closeButton.setEnabled(true);
        closeButton.setAlpha(1.0F);

        minimizeButton.setEnabled(true);
        minimizeButton.setAlpha(1.0F);

        // 允许点击外部关闭
        setFinishOnTouchOutside(true);
    }

}
