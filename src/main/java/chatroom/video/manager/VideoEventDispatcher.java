/*
 * Turns video engine callbacks into message-bus events and room state. Each invite, capture and
 * display callback posts a numbered message through MessageProxy, ends a pending
 * TransactionManager transaction under a string key, or does both. The two state-change callbacks
 * reconcile VideoManager's resume list with the incoming open/close list. They stop streams,
 * re-add users who should be displayed, and toggle each member's fullscreen and sharing flags.
 * Self and member cases are told apart by comparing each user id with MasterManager's master id.
 */
package chatroom.video.manager;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.MemberInfo;

import chatroom.movie.util.MoviePlaylistManager;

import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.info.VideoDisplayInfo;
import chatroom.video.info.VideoStateChangeInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.util.NotificationHelper;

import java.util.List;

public class VideoEventDispatcher implements VideoEventListener {
    @Override
    public void onSelfVideoInvite(int sessionId, int videoSsrc, int width, int height, int orientation) {
        // Only the session id is forwarded; the SSRC, size and orientation arguments go unused.
        MessageProxy.sendMessage(40122002, sessionId);
    }

    @Override
    public void onSelfScreenVideoInvite(int sessionId, int videoSsrc, int state, int type, int errCode) {
        MessageProxy.sendMessage(40122029, sessionId);
    }

    @Override
    public void onMemberVideoInvite(int errCode, int userId, int role, int index) {
        if (role == 1){
            MessageProxy.sendMessage(40122001, userId, index);
        } else {
            MessageProxy.sendMessage(40122019, userId, index);
        }
    }

    @Override
    public void onMemberScreenVideoInvite(int localChannel, int userId, int memberType, int index, int reason) {
        // Member type 1 posts one message. Any other type posts the second message, unless reason
        // is 3, in which case nothing is sent.
        if (memberType == 1) {
            MessageProxy.sendMessage(40122027, userId, index);
        } else if (reason != 3) {
            MessageProxy.sendMessage(40122028, userId, index);
        }
    }

    @Override
    public void onMemberVideoStateChange(int sessionId, List<VideoStateChangeInfo> list, boolean isLookMode) {
        // Any member state change first leaves movie playback, passing whether the current user
        // owns the room.
        MoviePlaylistManager.getInstance().exitPlayback(ChatRoomManager.isOwner(MasterManager.getMasterId()));

        if (isLookMode) {
            // In look mode, the list returned by getResumeUserIds is modified here: self is added
            // if sharing, then every incoming user is removed, leaving only the users to stop. For
            // example, resume [5, 7] with incoming [7] leaves [5], so user 5's display is
            // force-stopped.
            List<Integer> resumeUserIds = VideoManager.getResumeUserIds();
            if (VideoManager.isSelfSharing() && !resumeUserIds.contains(MasterManager.getMasterId()))
                resumeUserIds.add(MasterManager.getMasterId());

            for (VideoStateChangeInfo videoInfo : list) {
                resumeUserIds.remove((Integer) videoInfo.getUserId());
            }
            if (resumeUserIds.size() > 0) {
                for (int i = 0; i < resumeUserIds.size(); i++) {
                    int userId = resumeUserIds.get(i);
                    if (userId != MasterManager.getMasterId()) {
                        VideoManager.forceStopVideoDisplay(userId);
                        MemberInfo member = ChatRoomManager.getMember(userId);
                        if (member != null) {
                            member.setVideoFullscreen(false);
                            member.setSharingVideo(true);
                        }
                    } else {
                        VideoManager.stopSelfVideo();
                        MessageProxy.sendMessage(40122010, userId);
                    }
                }
            }
        }
        // An opened non-self video is displayed when handled. Otherwise, in look mode, a seated
        // member is displayed if not fullscreen, or, if fullscreen but not sharing, after its
        // current display is stopped. Closed entries stop self capture or force-stop the member's
        // display.
        for (VideoStateChangeInfo videoInfo : list) {
            if (videoInfo.isOpen()) {
                if (videoInfo.getUserId() != MasterManager.getMasterId()) {
                    boolean display = videoInfo.isHandled();
                    if (!display) {
                        MemberInfo member = getMemberInfo(videoInfo.getUserId());
                        if (member != null && isLookMode) {
                            AppLogger.i("onMemberVideo","member isSharingVideo = " + member.isVideoFullscreen()
                            + " isVideoHidden = " + member.isSharingVideo());
                            if (!member.isVideoFullscreen() || !member.isSharingVideo()) {
                                if (!member.isVideoFullscreen()) {
                                    display = true;
                                } else if (!member.isSharingVideo()) {
                                    VideoManager.stopVideoDisplay(videoInfo.getUserId());
                                    display = true;
                                }
                            }
                        }
                    }
                    if (display) {
                        VideoManager.addResumeUser(videoInfo.getUserId());
                        MessageProxy.sendMessage(40122009, videoInfo.getUserId());
                    }
                }
            } else {
                if (videoInfo.getUserId() == MasterManager.getMasterId()) {
                    VideoManager.stopSelfVideo();
                } else {
                    VideoManager.forceStopVideoDisplay(videoInfo.getUserId());
                }
            }
        }
    }

    @Override
    public void onMemberScreenVideoStateChange(int sessionId, int localChannel, List<VideoStateChangeInfo> list, boolean isLookMode) {
        // Applies the same reconciliation to screen shares, but without the look-mode stop pass,
        // and with ScreenVideoManager.isSharing in place of the fullscreen flag.
        for (VideoStateChangeInfo videoInfo : list) {
            if (videoInfo.isOpen()) {
                if (videoInfo.getUserId() != MasterManager.getMasterId()) {
                    boolean display = videoInfo.isHandled();
                    if (!display) {
                        MemberInfo member = getMemberInfo(videoInfo.getUserId());
                        if (member != null && isLookMode && (!ScreenVideoManager.isSharing(member.getUserId()) || !member.isSharingVideo())) {
                            if (!ScreenVideoManager.isSharing(member.getUserId())) {
                                display = true;
                            } else if (!member.isSharingVideo()) {
                                VideoManager.stopVideoDisplay(videoInfo.getUserId());
                                display = true;
                            }
                        }
                    }
                    if (display) {
                        // Any closed entry later in the list sets switching back to false, so the
                        // final value depends on the order of the list.
                        VideoStateHelper.setVideoSwitching(true);
                        VideoManager.addResumeUser(videoInfo.getUserId());
                        MessageProxy.sendMessage(40122009, videoInfo.getUserId());
                    }

                }
            } else {
                VideoStateHelper.setVideoSwitching(false);
                if (videoInfo.getUserId() == MasterManager.getMasterId()) {
                    // For the user's own share, the notification appears only when the local
                    // channel differs from the master id; 40122026 is posted either way.
                    if (localChannel != MasterManager.getMasterId()) {
                        NotificationHelper.showShareScreenClosedNotification();
                    }
                    MessageProxy.sendMessage(40122026, videoInfo.getUserId());
                } else {
                    VideoManager.forceStopVideoDisplay(videoInfo.getUserId());
                }
            }
        }
    }

    /**
     * Looks members up by seat in the music room manager; a null result skips the look-mode
     * branches above.
     */
    private MemberInfo getMemberInfo(int userId) {
        return ChatRoomManagers.getMusicRoomManager().getSeatByUid(userId);
    }

    @Override
    public void onSelfStartVideoCapture(int userId, VideoCaptureInfo captureInfo) {
        TransactionManager.endTransaction("key_start_video", captureInfo);
        MessageProxy.sendMessage(40122013, userId);
    }

    @Override
    public void onSelfStartScreenVideoCapture(int localChannel, VideoCaptureInfo captureInfo) {
        TransactionManager.endTransaction("key_start_share_screen", captureInfo);
        MessageProxy.sendMessage(40122030, localChannel);
    }

    @Override
    public void onSelfStopVideoCapture(int errorCode, int index, int role, int userId) {
            // Only error code 0 posts the stop message, and any other code shows a toast instead;
            // the screen variant below posts regardless of the code.
            if (errorCode == 0) {
                MessageProxy.sendMessage(40122016, userId);
            } else {
                AppUtils.showToast(R.string.stop_video_capture_failed);
            }
    }

    @Override
    public void onSelfStopScreenVideoCapture(int errorCode, int index, int role, int userId) {
        MessageProxy.sendMessage(40122016, userId);
    }

    @Override
    public void onSelfStartVideoDisplay(int master, VideoDisplayInfo displayInfo) {
        // The first channel's user id becomes the local channel and part of the transaction key,
        // for example key_join_video12 for user 12. It falls back to 0 when the description, its
        // list or its first entry is missing.
        int localChannel = 0;
        try {
            localChannel = displayInfo.getDisplayUserInfos().get(0).getUserId();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // A non-zero master ends the transaction with null instead of the description.
        if (master != 0) {
            displayInfo = null;
        }
        TransactionManager.endTransaction("key_join_video" + String.valueOf(localChannel), displayInfo);
        MessageProxy.sendMessage(40122014, master, localChannel);
    }

    @Override
    public void onSelfStopVideoDisplay(int errorCode, int sessionId, int localChannel, List<Integer> list) {
        // A non-zero error code or a null list does nothing. Otherwise each user that is a known
        // member is flagged as sharing before 40122006 is posted.
        if (errorCode != 0 || list == null) return;
        for (int userId:list){
            MemberInfo memberInfo = ChatRoomManager.getMember(userId);
            if (memberInfo != null){
                memberInfo.setSharingVideo(true);
            }
        }
        MessageProxy.sendMessage(40122006);
    }
}
