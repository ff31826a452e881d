/*
 * Controls screen recording in a chat room through a shutter switch and a cancel button. A first
 * tap on the shutter starts recording and a second tap stops and saves it, with the RecordState
 * field tracking which of the two taps is expected. The cancel button stops without saving. Each
 * state change and each cancel notifies the optional PanelCallback, and a one-time guide image
 * appears the first time the panel is built, tracked by a stored user setting.
 */
package chatroom.core.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.widget.RoomScreenRecordSwitch;
import chatroom.core.manager.ChatRoomHelper;

import cn.jiubanapp.android.R;

import common.prefs.UserSettings;

public class RoomScreenRecordPanel extends RelativeLayout implements RoomScreenRecordSwitch.OnRecordButtonListener {

    private RoomScreenRecordSwitch recordSwitch;
    private ImageView shutterGuide;
    private TextView cancelButton;
    private int videoWidth;
    private int videoHeight;
    private Intent intent;
    /**
     * Only NONE and RECORDING are assigned here, and onClickStart does nothing in any other state.
     */
    private RecordState state = RecordState.NONE;
    private PanelCallback callback;

    public RoomScreenRecordPanel(Context context) {
        super(context);
        initView(context);
    }

    public enum RecordState {
        NONE, RECORDING, PAUSED, STOPPED, FINISHED
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_room_screen_record_controller, this);
        recordSwitch = (RoomScreenRecordSwitch) rootView.findViewById(R.id.screen_record_shutter);
        recordSwitch.setVideoRecordButtonListener(this);
        recordSwitch.setBtnTextVisible(false);
        shutterGuide = (ImageView) rootView.findViewById(R.id.shutter_guide);
        recordSwitch.setRingImageRes(R.drawable.record_screen_stop_icon);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_record_btn);
        // Notifies the callback first and then stops the recording with false.
        cancelButton.setOnClickListener(view -> onCancelClick(view));

        // The flag is saved as soon as the guide is shown, so later panels hide it even if this
        // one was never used.
        if (!UserSettings.isRoomScreenRecordGuideShown()) {
            shutterGuide.setVisibility(VISIBLE);
            UserSettings.setRoomScreenRecordGuideShown(true);
        } else {
            shutterGuide.setVisibility(GONE);
        }
    }

    private void onCancelClick(View view) {
        if (null != callback) {
            callback.onPanelAction();
        }
        ChatRoomHelper.stopRecordScreen(false);
    }

    /**
     * Taps move NONE to RECORDING and RECORDING back to NONE.
     */
    @Override
    public void onClickStart() {
        if (state == RecordState.NONE) {
            recordSwitch.playStartAnimation();
            ChatRoomHelper.startRecordScreen(videoWidth, videoHeight, intent, getContext());
            state = RecordState.RECORDING;
            shutterGuide.setVisibility(GONE);
            cancelButton.setVisibility(GONE);
            if (null != callback) {
                callback.onPanelAction();
            }
        } else if (state == RecordState.RECORDING) {
            // If stopRecordScreen returns false, the method returns early and the state stays
            // RECORDING, so the next tap tries to stop again and the callback is not called.
            boolean saved = ChatRoomHelper.stopRecordScreen(true);
            if (!saved) {
                return;
            }
            // After a successful save the shutter is hidden and its scale reset, while the state
            // returns to NONE.
            recordSwitch.setVisibility(GONE);
            recordSwitch.resetScale();
            state = RecordState.NONE;
            if (null != callback) {
                callback.onPanelAction();
            }
        }
    }

    @Override
    public void onPressStart() {
    }

    @Override
    public void onPressOver() {
    }

    public interface PanelCallback {
        void onPanelAction();
    }

    /**
     * Only one callback is kept, and a later call replaces it; null clears it, and every call site
     * checks for null.
     */
    public void setPannelCallback(PanelCallback callback) {
        this.callback = callback;
    }
}
