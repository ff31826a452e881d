/*
 * Drives a chat room's recording indicator from messages. collectMessages routes each registered
 * id to a handler. The handlers either report a start result, apply a permission change, refresh
 * the elapsed/limit indicator, or, when recording stops with arg1 0, send the recorded file and
 * reset the shared RoomRecordManager singleton. Recording state is read from that singleton on
 * each call rather than kept here, so the view shows whatever the manager reports when a message
 * arrives. Tapping the indicator opens the recorder screen or offers to stop a screen recording,
 * depending on the manager's request type.
 */
package chatroom.core.presenters;

import android.content.Intent;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.util.TimeFormatter;
import chatroom.core.BaseRoomUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;
import chatroom.record.RoomRecorderUI;
import chatroom.record.manager.RoomRecordManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.widget.RippleView;
import common.widget.dialog.YWAlertDialog;

import moment.data.MomentUtils;

import java.util.List;

/**
 * 语聊房录制子逻辑
 */
public class VoiceRecordSubPresenter extends SubPresenter<BaseRoomUI> {
    /**
     * Last status passed to updateRecordState, or 0 once the owner receives a permission message;
     * it stays -1 until either happens.
     */
    private int recordStatus = -1;

    private TextView recordingTimeView;
    private RelativeLayout recordingTimeLayout;
    private RelativeLayout rootLayout;
    private RippleView recordingTimeImg;
    private RelativeLayout recordingTimeControl;

    /**
     * Every indicator view is looked up once from the container's layout, and the other methods
     * use these fields directly.
     */
    public VoiceRecordSubPresenter(BaseRoomUI container) {
        super(container);
        recordingTimeView = (TextView) findView(R.id.chat_room_recording_time);
        recordingTimeLayout = (RelativeLayout) findView(R.id.chat_room_recording_time_layout);
        rootLayout = (RelativeLayout) findView(R.id.chat_room_root_layout);
        recordingTimeImg = (RippleView) findView(R.id.chat_room_recording_time_img);
        recordingTimeControl = (RelativeLayout) findView(R.id.chat_room_recording_time_control);
    }

    /**
     * Shows and refreshes the indicator while the manager state is 2 or 3, and hides it for any
     * other state; the isOwner argument is not read.
     */
    public void updateRecordingView(boolean isOwner) {
        if (RoomRecordManager.getInstance().getState() == 2
                || RoomRecordManager.getInstance().getState() == 3) {
            // Colouring and starting the ripple only while the layout is hidden keeps repeated
            // refreshes from restarting the animation.
            if (recordingTimeLayout.getVisibility() != View.VISIBLE) {
                recordingTimeImg.setColor("#f23a4b");
                recordingTimeImg.start();
                recordingTimeLayout.setVisibility(View.VISIBLE);
                recordingTimeControl.setVisibility(View.VISIBLE);
            }

            // A new listener is installed on every refresh, and it reads the request type, state
            // and elapsed time from the manager at tap time.
            recordingTimeLayout.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    if (RoomRecordManager.getInstance().getRequestType() == 2) {
                        getContainer().startActivity(new Intent(getContainer().getActivity(), RoomRecorderUI.class));
                    } else if (RoomRecordManager.getInstance().getRequestType() == 3
                            && RoomRecordManager.getInstance().getState() == 2) {
                        // A recording shorter than 4 seconds cannot be stopped here, and the toast
                        // puts the same 4 into its text.
                        if (RoomRecordManager.getInstance().getElapsedSeconds() < 4) {
                            AppUtils.showToast(AppUtils.getContext().getString(R.string.screen_record_time_too_short, 4));
                        } else {
                            // Recording is paused before the dialog is shown, so each button has
                            // to end the pause: Done stops with true and Continue resumes.
                            ChatRoomHelper.pauseRecordScreen();
                            YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
                            builder.setTitle(R.string.room_stop_screen_dialog_title);
                            builder.setPositiveButton(R.string.common_done, (view, isCommit) -> ChatRoomHelper.stopRecordScreen(true));
                            builder.setNegativeButton(R.string.common_continue, (view, isCommit) -> ChatRoomHelper.resumeRecordScreen());
                            builder.build(false).showSafely(getContainer().getActivity(), "StopRecordScreenDialog");
                        }
                    }
                }
            });
            // The text is the formatted elapsed time, a slash, then the formatted duration limit,
            // e.g. elapsed 75 and duration 300 give formatDuration(75) + "/" +
            // formatDuration(300).
            int elapsed = RoomRecordManager.getInstance().getElapsedSeconds();
            int maxSeconds = RoomRecordManager.getInstance().getDuration();
            String elapsedTime = TimeFormatter.formatDuration(elapsed);
            String maxTime = TimeFormatter.formatDuration(maxSeconds);
            recordingTimeView.setText(elapsedTime + "/" + maxTime);
        } else {
            // Hiding also stops the ripple, so it is coloured and started again the next time the
            // indicator appears.
            if (this.recordingTimeView != null) {
                recordingTimeLayout.setVisibility(View.GONE);
                recordingTimeControl.setVisibility(View.GONE);
                recordingTimeImg.stop();
            }
        }
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder msgBuilder) {
        // The four ids passed to addAll share handleRecordEvent, which only refreshes the
        // indicator.
        return msgBuilder.add(40120106, this::handleRecordStart)
                .add(40120117, this::handleRecordPermission)
                .addAll(new int[]{40120102, 40120103, 40120101, 40120110}, this::handleRecordEvent)
                .add(40120105, this::handleRecordStopped)
                .getMessages();
    }

    private void handleRecordStart(Message msg) {
        showRecordError(msg.arg1);
    }

    /**
     * For non-owners, arg1 becomes the new status and may end their recording; owners only have
     * the status set to 0.
     */
    private void handleRecordPermission(Message msg) {
        if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            updateRecordState(msg.arg1);
        } else {
            this.recordStatus = 0;
        }
    }

    private void handleRecordEvent(Message msg) {
        updateRecordingView(ChatRoomManager.isOwner(MasterManager.getMasterId()));
    }

    /**
     * With arg1 0, the file is sent and the manager reset before the refresh, so the indicator is
     * drawn from the reset state; any other arg1 only refreshes.
     */
    private void handleRecordStopped(Message msg) {
        if (msg.arg1 == 0) {
            sendRecordedFile();
            RoomRecordManager.getInstance().reset();
        }
        updateRecordingView(ChatRoomManager.isOwner(MasterManager.getMasterId()));
    }

    /**
     * 发送录制的文件
     */
    private void sendRecordedFile() {
        // The path is cleared as soon as it passes the validity check, before the room and
        // permission tests that may skip sending.
        String filePath = RoomRecordManager.getInstance().getFilePath();
        if (MomentUtils.isValidRecordFile(filePath)) {
            RoomRecordManager.getInstance().clearFilePath();
            RoomInfo2 room = ChatRoomManager.getRoomInfo();
            if (room == null) {
                return;
            }
            // The file is sent only by the owner, or by anyone when the room's limit type is 0,
            // and the room id is cast to int for the message.
            if (ChatRoomManager.isOwner(MasterManager.getMasterId()) ||
                    room.getLimitType() == 0) {
                MessageProxy.sendMessage(40120319, (int) room.getRoomId(), 2, filePath);
            }
        }
    }

    /**
     * Status 0 opens the recording chooser, 26 shows the not-enough message, and any other value
     * shows the generic open failure.
     */
    private void showRecordError(int status) {
        if (status == 0) {
            ChatRoomHelper.showRecordingChooser(getContainer().getContext());
        } else if (status == 26) {
            getContainer().showToast(R.string.chat_room_record_not_enough);
        } else {
            getContainer().showToast(R.string.chat_room_record_open_failed);
        }
    }

    /**
     * The status is stored before the owner check, so an owner calling this still changes
     * recordStatus.
     */
    private void updateRecordState(int state) {
        recordStatus = state;
        if (ChatRoomManager.isOwner(MasterManager.getMasterId()))
            return;
        // A non-zero status stops a running recording (manager state not 0) through the call that
        // matches its request type, 3 or 2, then shows the manager's limit toast for that status;
        // any other request type only gets the toast.
        if (state != 0 && RoomRecordManager.getInstance().getState() != 0) {
            if (RoomRecordManager.getInstance().getRequestType() == 3) {
                ChatRoomHelper.stopRecordScreen(false);
            } else if (RoomRecordManager.getInstance().getRequestType() == 2) {
                RoomRecordManager.getInstance().stopRecording();
            }
            RoomRecordManager.getInstance().showLimitToast(state);
        }
    }
}
