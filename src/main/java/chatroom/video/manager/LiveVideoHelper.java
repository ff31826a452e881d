/*
 * Static helpers that put chat-room video actions behind a network warning dialog and then hand
 * off to VideoManager, plus dialogs for stopping a user, start failures and level limits.
 * showVideo4gPrompt and showVideo4gPromptWithAction return true when they show the warning; the
 * action then runs from its Continue button. When they return false, the caller runs the action
 * directly. Both read and write one UserSettings flag, so ticking "do not notify again" on either
 * button silences later warnings. Also maps int orientation codes 0–4 to LMVideoMgr.UiOrientation
 * and back.
 */
package chatroom.video.manager;

import android.content.Context;
import android.view.View;

import chatroom.core.widget.LiveVideoSwitchDialog;
import chatroom.video.widget.ChatRoomVideoContainerView;
import chatroom.video.widget.ChatRoomVideoView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.velmeria.video.chat.LMVideoMgr;

import api.cpp.request.ChatRoomRequest;

import booter.config.NetworkTypeUtils;

import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.config2.ConfigKey;
import common.prefs.UserSettings;
import common.widget.dialog.YWAlertDialog;

import friend.manager.FriendManager2;

import java.util.List;

import shop.BuyCoinActUI;

public class LiveVideoHelper {

    public static void showLiveVideoSwitchDialog(Context context) {
        // Short-circuit: while self sharing, the prompt is never evaluated and the dialog opens at
        // once; otherwise it opens here only when no prompt was shown.
        if (VideoManager.isSelfSharing() || !showVideo4gPrompt(R.string.chat_room_live_video_network_prompt, (v, isChecked) -> {
            LiveVideoSwitchDialog.showThrottled(context);
            // Continue with the option ticked turns the warning off for later calls.
            if (isChecked) {
                UserSettings.setShowWarningWhileOpenLiveVideoNotInWifi(false);
            }
        })) {
            LiveVideoSwitchDialog.showThrottled(context);
        }
    }

    public static void openLocalVideo(ChatRoomVideoView videoView) {
        VideoManager.startVideoCapture(videoView);
    }

    public static void stopUserVideo(int userId) {
        VideoManager.stopVideoCapture(userId);
    }

    public static void startUserVideo(int userId, ChatRoomVideoView videoView) {
        // Same gating as above: when isSecondaryFlag is set, no prompt is evaluated and the
        // display starts directly.
        if (VideoManager.isSecondaryFlag() || !showVideo4gPromptWithAction(userId, R.string.chat_room_live_video_join_network_prompt, (v, isChecked) -> {
            // Recorded only when the user accepts through Continue, not on the direct path below.
            VideoManager.setHasWarn4GForVideo(true);
            VideoManager.startVideoDisplay(userId, videoView);
            if (isChecked) {
                UserSettings.setShowWarningWhileOpenLiveVideoNotInWifi(false);
            }
        })) {
            VideoManager.startVideoDisplay(userId, videoView);
        }
    }

    public static void openVideoForUser(int userId, ChatRoomVideoView videoView) {
        // A zero id or a null view leaves nothing to open.
        if (userId == 0 || videoView == null) {
            return;
        }
        // The local user's own id starts camera capture; any other id starts remote display.
        if (userId == MasterManager.getMasterId()) {
            openLocalVideo(videoView);
        } else {
            startUserVideo(userId, videoView);
        }
    }

    public static void updateUserVideo(int userId, ChatRoomVideoView videoView) {
        VideoManager.switchVideoView(userId, videoView);
    }

    public static void openAllVideoViews(ChatRoomVideoContainerView containerView) {
        if (containerView == null) {
            return;
        }
        List<Integer> userIds = VideoManager.getResumeUserIds();
        // Pairs the i-th resume user with the container's i-th view; for example, users [5, 9] go
        // to views 0 and 1.
        if (!userIds.isEmpty()) {
            for (int i = 0; i < userIds.size(); i++) {
                VideoManager.switchVideoView(userIds.get(i), containerView.getVideoViewAt(i));
            }
        }
    }

    public static void resumeVideoViews(ChatRoomVideoContainerView containerView) {

        // Uses the same condition as the prompt (network type 2 with the warning still on), unless
        // the secondary flag is set, and then restores no video at all.
        if (NetworkTypeUtils.detectNetworkType() == 2 && UserSettings.isShowWarningWhileOpenLiveVideoNotInWifi() && !VideoManager.isSecondaryFlag()) {
            return;
        }

        AppLogger.e("resumeVideoView called");
        List<Integer> userIds = VideoManager.getResumeUserIds();
        for (Integer userId : userIds) {
            AppLogger.e("resumeVideoView userId: " + userId);
            if (userId == MasterManager.getMasterId()) {
                // 切换到自己摄像头
                if (VideoManager.isSelfSharing()) {
                    // The local user's view is rebound only while still sharing; other users are
                    // restored unconditionally below.
                    VideoManager.resetCaptureView(userId, containerView.acquireVideoView(userId));
                }
            } else {
                VideoManager.restoreVideoDisplay(userId, containerView.acquireVideoView(userId));
            }

        }
    }

    public static boolean showVideo4gPrompt(int resId, YWAlertDialog.OptionClickListener listener) {
        if (NetworkTypeUtils.detectNetworkType() == 2 && UserSettings.isShowWarningWhileOpenLiveVideoNotInWifi()) {
            // 当前网络是4g网络，显示提示
            YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
            builder.setTitle(R.string.common_prompt);
            builder.setOption(R.string.common_do_not_notify_again);
            builder.setMessage(resId);
            builder.setPositiveButton(R.string.common_continue, listener);
            // Cancel stores the checkbox state through the video warning setting.
            builder.setNegativeButton(R.string.common_cancel, (v, isChecked) -> saveVideo4gPromptSetting(v, isChecked));
            builder.build(true).showSafely(AppUtils.getCurrentActivity(), "video_4g_prompt");
            return true;
        }
        return false;
    }

    private static void saveVideo4gPromptSetting(View view, boolean isChecked) {
        // Inverted because a ticked "do not notify again" means stop warning; cancelling without
        // ticking stores true again.
        UserSettings.setShowWarningWhileOpenLiveVideoNotInWifi(!isChecked);
    }

    /**
     * Differs from showVideo4gPrompt in the build argument and in its Cancel action.
     */
    public static boolean showVideo4gPromptWithAction(int userId, int resId, YWAlertDialog.OptionClickListener listener) {
        if (NetworkTypeUtils.detectNetworkType() == 2 && UserSettings.isShowWarningWhileOpenLiveVideoNotInWifi()) {
            // 当前网络是4g网络，显示提示
            YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
            builder.setTitle(R.string.common_prompt);
            builder.setOption(R.string.common_do_not_notify_again);
            builder.setMessage(resId);
            builder.setPositiveButton(R.string.common_continue, listener);
            builder.setNegativeButton(R.string.common_cancel, (v, isChecked) -> {
                LiveVideoHelper.saveVideo4gPromptSetting(v, isChecked);
                // Besides saving the option, Cancel sends a stop-display request for this one
                // user.
                ChatRoomRequest.stopVideoDisplay(new int[]{userId});
            });
            builder.build(false).showSafely(AppUtils.getCurrentActivity(), "video_4g_prompt");
            return true;
        }
        return false;
    }

    public static LMVideoMgr.UiOrientation toOrientation(int orientation) {
        // Codes outside 0–4 fall back to Unknown: toOrientation(7) gives Unknown, while 2 gives
        // Landscape and fromOrientation maps Landscape back to 2.
        switch (orientation) {
            case 0:
                return LMVideoMgr.UiOrientation.kUIOrientationUnknown;
            case 1:
                return LMVideoMgr.UiOrientation.kUIOrientationPortrait;
            case 2:
                return LMVideoMgr.UiOrientation.kUIOrientationLandscape;
            case 3:
                return LMVideoMgr.UiOrientation.kUIOrientationReversePortrait;
            case 4:
                return LMVideoMgr.UiOrientation.kUIOrientationReverseLandscape;
        }
        return LMVideoMgr.UiOrientation.kUIOrientationUnknown;
    }

    public static int fromOrientation(LMVideoMgr.UiOrientation uiOrientation) {
        // Switching on a null enum throws NullPointerException, so callers must pass a value.
        switch (uiOrientation) {
            case kUIOrientationUnknown:
                return 0;
            case kUIOrientationPortrait:
                return 1;
            case kUIOrientationLandscape:
                return 2;
            case kUIOrientationReversePortrait:
                return 3;
            case kUIOrientationReverseLandscape:
                return 4;
        }
        return 0;
    }

    public static void showStopUserDialog(Context context, int userId) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(context.getString(R.string.chat_room_live_video_stop_user_dialog, FriendManager2.getUserName(userId)));
        builder.setPositiveButton(R.string.common_ok, (dialog, which) -> {
            // OK stops that user's capture; Cancel only closes the dialog.
            VideoManager.stopVideoCapture(userId);
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }


    public static void showStartFailedDialog(Context context, int status) {
        // Status 10 gets the "no power" message; every other status gets the generic failure text.
        if (status == 10) {
            DialogUtil.showPromptDialog(context,
                    context.getString(R.string.common_prompt),
                    context.getString(R.string.chat_room_live_video_error_start_failed_no_power),
                    context.getString(R.string.common_got_it));
        } else {
            DialogUtil.showPromptDialog(context,
                    context.getString(R.string.common_prompt),
                    context.getString(R.string.chat_room_live_video_start_failed),
                    context.getString(R.string.common_got_it));
        }

    }

    public static void showVideoLimitDialog(Context context) {
        // Both thresholds come from remote config, with defaults 11 and 2, and are turned into
        // display names through the level tables; the wealth name is reused in the upgrade button.
        String levelName = ConfigTableManager.getTable(LevelConfig.class).getLevelByNumber(ConfigKey.getInt(ConfigKey.DYNAMIC_BG_ONLINE_LIMIT, 11)).getName();

        String wealthLevel = ConfigTableManager.getTable(WealthLevelConfig.class).findLevelByNumber(ConfigKey.getInt(ConfigKey.DYNAMIC_BG_WEALTH_LIMIT, 2)).getName();


        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(context.getString(R.string.chat_room_live_video_limit, levelName, wealthLevel));
        builder.setPositiveButton(context.getString(R.string.shop_level_up_to, wealthLevel),
                (dialog, which) -> BuyCoinActUI.start(context));
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }

    public static void showShareScreenPrompt() {
        // Same pattern: the message is sent either from the prompt's Continue button or directly
        // when no prompt is shown.
        if (!showVideo4gPrompt(R.string.chat_room_share_screen_network_prompt, (v, isChecked) -> {
            MessageProxy.sendEmptyMessage(40122024);
            if (isChecked) {
                UserSettings.setShowWarningWhileOpenLiveVideoNotInWifi(false);
            }
        })) {
            MessageProxy.sendEmptyMessage(40122024);
        }
    }
}
