/*
 * Reads and updates per-seat video flags on MemberInfo objects found through the music room
 * manager's seats, plus one static switching flag. The on/off state is kept in the speak-forbidden
 * flag, written by updateVideoInfos, and a pending request in the speak-allowed-pending flag,
 * written by setUserVideoState and stopAllVideo. A user without a seat is skipped everywhere and
 * reads as off.
 */
package chatroom.video.manager;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;
import chatroom.video.info.VideoStateChangeInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.List;

public class VideoStateHelper {
    /**
     * Process-wide and not tied to any room; it changes only through resetVideoState or
     * setVideoSwitching.
     */
    private static boolean videoSwitching;

    public static void resetVideoState() {
        videoSwitching = false;
    }

    public static boolean isUserVideoOn(int userId) {
        MemberInfo info = findVideoUser(userId);
        if (info != null) {
            // Reads the speak-forbidden flag, which updateVideoInfos sets from
            // VideoStateChangeInfo.isOpen.
            return info.isSpeakForbidden();
        }
        return false;
    }

    public static void stopAllVideo() {
        // Clears the pending flag on every seat; only the local user's seat also sends a per-user
        // message (user id and 0), and one room-wide message follows the loop.
        for (MemberInfo info : ChatRoomManagers.getMusicRoomManager().getSeats()) {
            info.setSpeakAllowedPendingFlag(false);
            if (info.getUserId() == MasterManager.getMasterId()) {
                MessageProxy.sendMessage(40122028, info.getUserId(), 0);
            }
        }
        MessageProxy.sendEmptyMessage(40122006);
    }

    public static void setUserVideoState(int userId, int state) {
        MemberInfo info = findVideoUser(userId);
        // 设置pending视频标志
        if (info != null) {
            // State 1 sets the pending flag and state 2 clears it; any other value leaves it
            // unchanged.
            if (state == 1) {
                info.setSpeakAllowedPendingFlag(true);
            } else if (state == 2) {
                info.setSpeakAllowedPendingFlag(false);
            }
        }
    }

    public static void updateVideoInfos(List<VideoStateChangeInfo> infos, boolean isOnline) {
        // Entries whose user has no seat are skipped.
        for (VideoStateChangeInfo info : infos) {

            MemberInfo userInfo = findVideoUser(info.getUserId());
            if (userInfo != null) {
                userInfo.setSpeakForbiddenFlag(info.isOpen());
            }
        }
    }

    private static MemberInfo findVideoUser(int userId) {
        return ChatRoomManagers.getMusicRoomManager().getSeatByUid(userId);
    }

    public static void setVideoSwitching(boolean switching) {
        videoSwitching = switching;
    }

    public static boolean isVideoSwitching() {
        return videoSwitching;
    }
}
