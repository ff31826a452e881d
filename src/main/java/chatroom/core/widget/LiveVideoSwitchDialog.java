/*
 * A full-width, undimmed dialog that lets the current user pick the front or back camera for live
 * video sharing, or stop sharing. prepareLayout sets the title and the stop button from the user's
 * mute state and room role. It also shows only the cameras VideoManager reports and preselects the
 * capturing one, which enables that camera too. Each click runs its action and dismisses the
 * dialog. The dialog also closes when handleMessage receives any of the four registered codes.
 * showThrottled is the static entry that opens at most one dialog per 1200 ms across all
 * instances.
 */
package chatroom.core.widget;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.R;

import com.velmeria.video.chat.LMVideoMgr;

import common.ui.BaseCustomDialog;

public class LiveVideoSwitchDialog extends BaseCustomDialog implements View.OnClickListener {
    private TextView titleText;
    private View backCameraButton;
    private View frontCameraButton;
    private View stopButton;
    /**
     * Registered in prepareLayout. handleMessage dismisses on exactly these four codes.
     */
    private int[] closeMessageCodes = new int[]{40120010, 40120109, 40120016, 40122019};
    /**
     * Shared by all instances. Holds the time of the last throttled opening, in milliseconds.
     */
    private static long lastShowTime;
    private static int shownCount;

    public LiveVideoSwitchDialog(Context context) {
        super(context, R.style.NoDimDialogStyle);
        // Stretches the window width to match the parent and wraps the height to the content. The
        // Dialog base constructor has already created the window at this point.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 40120010:
            case 40120016:
            case 40120109:
            case 40122019:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Opens only when more than 1200 ms have passed since the last opening. For example, after an
     * opening at t, a call at t+1000 is ignored and one at t+1300 opens another dialog. The time
     * is recorded before show.
     */
    public static void showThrottled(Context context) {
        if (System.currentTimeMillis() - lastShowTime > 1200) {
            lastShowTime = System.currentTimeMillis();
            new LiveVideoSwitchDialog(context).show();
        }
    }

    @Override
    protected void prepareLayout() {
        setContentView(cn.jiubanapp.android.R.layout.ui_chat_room_live_video_switch);
        registerMessages(closeMessageCodes);
        backCameraButton = findViewById(cn.jiubanapp.android.R.id.live_video_back_camera);
        frontCameraButton = findViewById(cn.jiubanapp.android.R.id.live_video_front_camera);
        stopButton = findViewById(cn.jiubanapp.android.R.id.live_video_stop);
        titleText = (TextView) findViewById(cn.jiubanapp.android.R.id.live_video_title);


        findViewById(cn.jiubanapp.android.R.id.live_video_close).setOnClickListener(this);
        backCameraButton.setOnClickListener(this);
        frontCameraButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);


        // A muted member and an owner or admin get the same title. Only unmuted members with
        // neither role get the other title.
        boolean isRoomMute = ChatRoomManager.isMemberMuted(MasterManager.getMasterId());
        if (isRoomMute) {
            titleText.setText(cn.jiubanapp.android.R.string.chat_room_live_video_share_title_invite);
        } else if (ChatRoomManager.isOwner(MasterManager.getMasterId()) || ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
            titleText.setText(cn.jiubanapp.android.R.string.chat_room_live_video_share_title_invite);
        } else {
            titleText.setText(cn.jiubanapp.android.R.string.chat_room_live_video_invite_share_title);
        }


        // The stop button is shown only to muted members.
        if (isRoomMute) {
            stopButton.setVisibility(View.VISIBLE);
        } else {
            stopButton.setVisibility(View.GONE);
        }

        // A camera type not listed here falls to default and leaves both buttons as the layout
        // defined them.
        LMVideoMgr.CameraType cameraTypes = VideoManager.getAvailableCameraTypes();
        switch (cameraTypes) {
            //没有检测到能用相机
            case kCameraNone:
                frontCameraButton.setVisibility(View.GONE);
                backCameraButton.setVisibility(View.GONE);
                break;
            case kCameraBack:
                backCameraButton.setVisibility(View.VISIBLE);
                frontCameraButton.setVisibility(View.GONE);
                break;
            case kCameraFront:
                backCameraButton.setVisibility(View.GONE);
                frontCameraButton.setVisibility(View.VISIBLE);
                break;
            case kCameraBackAndFront:
                frontCameraButton.setVisibility(View.VISIBLE);
                backCameraButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Only a front capture selects the front button. Back, both and none all select the back
        // button. Either update also enables that camera, so opening the dialog while no camera is
        // capturing switches to the back camera.
        LMVideoMgr.CameraType currentCameraType = VideoManager.getCapturingCamera();
        switch (currentCameraType) {
            case kCameraFront:
                updateFrontCameraState();
                break;
            case kCameraBack:
            case kCameraBackAndFront:
            case kCameraNone:
                updateBackCameraState();
                break;
            default:
                break;
        }
    }

    private void updateBackCameraState() {
        backCameraButton.setSelected(true);
        frontCameraButton.setSelected(false);
        VideoManager.enableBackCamera();

    }

    private void updateFrontCameraState() {
        backCameraButton.setSelected(false);
        frontCameraButton.setSelected(true);
        VideoManager.enableFrontCamera();
    }

    /**
     * Mute state is read once per click. A camera choice sends the empty message only for unmuted
     * members, and every branch, including close, ends in dismiss.
     */
    @Override
    public void onClick(View v) {
        boolean isMemberNotMuted = !ChatRoomManager.isMemberMuted(MasterManager.getMasterId());
        switch (v.getId()) {
            case cn.jiubanapp.android.R.id.live_video_back_camera:
                if (!isCameraLimitReached()) {
                    updateBackCameraState();
                    if (isMemberNotMuted) {
                        MessageProxy.sendEmptyMessage(40122007);
                    }
                }
                break;
            case cn.jiubanapp.android.R.id.live_video_front_camera:
                if (!isCameraLimitReached()) {
                    updateFrontCameraState();
                    if (isMemberNotMuted) {
                        MessageProxy.sendEmptyMessage(40122007);
                    }
                }
                break;
            case cn.jiubanapp.android.R.id.live_video_stop:
                LiveVideoHelper.stopUserVideo(MasterManager.getMasterId());
                MessageProxy.sendEmptyMessage(40122006);
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * A camera switch is refused, with a toast, only in a normal room, when the user is not
     * already sharing, and three or more user ids are resumed. For example, three resumed ids plus
     * no self sharing blocks it.
     */
    private boolean isCameraLimitReached() {
        if (ChatRoomManager.isNormalRoom() && !VideoManager.isSelfSharing() && VideoManager.getResumeUserIds().size() >= 3) {
            AppUtils.showToast(cn.jiubanapp.android.R.string.chat_room_live_video_num_limit);
            return true;
        }
        return false;
    }

    /**
     * Resets the shared count on every dismiss, including the ones triggered from handleMessage.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        shownCount = 0;
    }
}
