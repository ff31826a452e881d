/*
 * Shows a bottom sheet for choosing a per-speaker time limit, solo mode, the default limit or no
 * limit, and applies the choice when the sheet closes. setupTimeList builds the rows from a
 * resource array plus three fixed options and checks the row that matches the current state.
 * Picking a row, pressing minimize or receiving one of the registered message codes each dismisses
 * the sheet, and dismiss then sends the checked row's setting. Only the close button skips this,
 * and it just ends timed speaking if that is on. showThrottled drops opens that come within 1200
 * ms of the last one.
 */
package chatroom.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.prefs.UserSettings;
import common.ui.BaseCustomDialog;

/**
 * 麦序时限选择弹窗
 */

public class TimeLimitSettingDialog extends BaseCustomDialog implements View.OnClickListener {

    private ListView timesList;
    private ArrayAdapter<String> adapter;
    private Button closeButton;
    private Button minimizeButton;

    private int[] speakDurations;

    /**
     * Static and shared by all instances, so the throttle in showThrottled works across separate
     * dialogs.
     */
    private static long lastShowTime;

    /**
     * Set only by the close button; it tells dismiss not to apply the checked row.
     */
    private boolean closedByUser;

    /**
     * Message codes registered in prepareLayout. Receiving any of them dismisses the sheet, which
     * applies the checked row.
     */
    private int[] dismissWhats = {40120219, 40120215, 40120016};

    public TimeLimitSettingDialog(Context context) {
        super(context);
        getWindow().setWindowAnimations(R.style.music_player_animation);
        // 显示在底部
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With bottom gravity, y lifts the window 66.6 dp above the bottom of the screen.
        lp.y = ViewHelper.dp2px(context, 66.6f);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void prepareLayout() {
        getWindow().setWindowAnimations(R.style.music_player_animation);
        setContentView(R.layout.ui_chat_room_time_limit);
        timesList = findViewById(R.id.times_list);
        closeButton = findViewById(R.id.chat_room_time_limit_close);
        minimizeButton = findViewById(R.id.chat_room_time_limit_minimize);
        closeButton.setOnClickListener(this);
        minimizeButton.setOnClickListener(this);
        setupTimeList();
        registerMessages(dismissWhats);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40120219:
            case 40120215:
            case 40120016:
                dismiss();
                break;
        }
    }

    private void setupTimeList() {
        speakDurations = getContext().getResources().getIntArray(R.array.time_limit_speak_duration);
        // Three extra rows follow the durations: solo at index length, default at length+1 and no
        // limit at length+2. For example, with three durations, rows 0-2 are durations, 3 is solo,
        // 4 is default and 5 is no limit.
        String[] texts = new String[speakDurations.length + 3];
        // Falls back to the last duration row when the current value matches none of the
        // durations.
        int checkedIndex = speakDurations.length - 1;

        int speakDuration = ChatRoomManager.getSpeakSeat();
        int index = 0;
        for (index = 0; index < speakDurations.length; index++) {
            texts[index] = getContext().getString(R.string.chat_room_set_time_limit_unit, speakDurations[index]);
            if (speakDuration == speakDurations[index]) {
                checkedIndex = index;
            }
        }
        // After the loop, index equals speakDurations.length, and the two post-increments leave it
        // on the last row, length+2.
        texts[index++] = getContext().getString(R.string.chat_room_set_single_limit);
        texts[index++] = getContext().getString(R.string.chat_room_set_default_time_limit);
        texts[index] = getContext().getString(R.string.chat_room_close_time_limit);

        // A current value of 0 checks the default row (index-1), and -1 checks the no-limit row
        // (index).
        if (speakDuration == 0) {
            checkedIndex = index - 1;
        } else if (speakDuration == -1) {
            checkedIndex = index;
        }

        // 当前为单麦模式
        if (ChatRoomManager.anyMemberSolo()) {
            // Solo mode overrides any duration match found above.
            checkedIndex = speakDurations.length;
        }

        adapter = new ArrayAdapter<>(getContext(), R.layout.item_time_limit_time, torvedor.base.R.id.text, texts);
        timesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        timesList.setAdapter(adapter);
        timesList.setItemChecked(checkedIndex, true);
        timesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single-choice mode the clicked row is already checked, so dismiss applies it.
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_time_limit_close:
                closedByUser = true;
                dismiss();
                break;
            case R.id.chat_room_time_limit_minimize:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!closedByUser) {
            // Rows below length are durations; choosing one turns on timed speaking with that
            // duration value.
            if (timesList.getCheckedItemPosition() < speakDurations.length) {
                ChatRoomRequest.setTimeLimitSpeakState(1, speakDurations[timesList.getCheckedItemPosition()]);
            } else {
                // 单麦模式选项
                if (timesList.getCheckedItemPosition() == speakDurations.length) {
                    // The first time solo is chosen, a prompt that cannot be cancelled must be
                    // acknowledged, which clears the flag and then toggles the mode. Later choices
                    // toggle the mode at once.
                    if (UserSettings.isShowPromptWhenFirstStartSolo()) {
                        AlertDialogEx.Builder mBuilder = new AlertDialogEx.Builder(getContext());
                        mBuilder.setTitle(R.string.common_prompt);
                        mBuilder.setMessage(R.string.chat_room_solo_prompt);
                        mBuilder.setPositiveButton(R.string.common_i_known, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                UserSettings.setShowPromptWhenFirstStartSolo(false);
                                ChatRoomManager.toggleMusicMode();
                            }
                        });
                        mBuilder.setCancelable(false);
                        mBuilder.create().show();
                    } else {
                        ChatRoomManager.toggleMusicMode();
                    }
                } else if (timesList.getCheckedItemPosition() == speakDurations.length + 1) {
                    // 默认时限选项
                    ChatRoomRequest.setTimeLimitSpeakState(1, 0);
                } else {
                    // No-limit row: ends timed speaking if it is on; otherwise it stops solo mode
                    // if any member is in it.
                    if (ChatRoomManager.isSpeaking()) {
                        ChatRoomRequest.setTimeLimitSpeakState(0, 0);
                    } else {
                        if (ChatRoomManager.anyMemberSolo()) {
                            ChatRoomRequest.stopSolo();
                        }
                    }
                }
            }
        } else {
            // After the close button, the checked row is ignored and only timed speaking is ended.
            if (ChatRoomManager.isSpeaking()) {
                ChatRoomRequest.setTimeLimitSpeakState(0, 0);
            }
        }
    }

    public static void showThrottled(Context context) {
        // For example, a call 1000 ms after the last shown dialog is dropped, while one at 1300 ms
        // shows a new dialog and resets the clock.
        if (System.currentTimeMillis() - lastShowTime > 1200) {
            lastShowTime = System.currentTimeMillis();
            new TimeLimitSettingDialog(context).show();
        }
    }
}
