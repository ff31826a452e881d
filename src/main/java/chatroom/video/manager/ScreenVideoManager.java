/*
 * Tracks which user ids are sharing their screen, in static state guarded by the class lock.
 * Single state changes and member lists add or remove ids. The master's own flag is kept beside
 * the set, so isSharing and isActive can answer for the master id even when the set lacks it.
 */
package chatroom.video.manager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import chatroom.video.info.VideoStateChangeInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

/**
 * 屏幕共享状态: which room members are sharing their screen, as the server last reported it.
 */
public class ScreenVideoManager {
    private static final Set<Integer> sharingUsers = new HashSet<>();
    private static boolean selfSharing;

    public static synchronized void setSharing(boolean sharing) {
        selfSharing = sharing;
        // Turning the own share off also forgets every other member's state, not only the
        // master's.
        if (!sharing) {
            sharingUsers.clear();
        }
    }

    public static synchronized boolean isSharing(int userId) {
        if (userId == MasterManager.getMasterId() && selfSharing) {
            return true;
        }
        return sharingUsers.contains(userId);
    }

    public static synchronized boolean isActive() {
        return selfSharing || !sharingUsers.isEmpty();
    }

    /**
     * One member's sharing state changed: a non-zero state starts it, 0 stops it.
     */
    public static synchronized void updateState(int userId, int state) {
        if (state != 0) {
            sharingUsers.add(userId);
        } else {
            sharingUsers.remove(userId);
        }
        if (userId == MasterManager.getMasterId()) {
            // The master id is kept in both places, so a later set-only change cannot leave the
            // own flag stale.
            selfSharing = state != 0;
        }
    }

    /**
     * The full list of sharing members; a finished list replaces what was known before.
     */
    public static synchronized void updateMembers(List<VideoStateChangeInfo> infoList, boolean isFinished) {
        if (isFinished) {
            sharingUsers.clear();
        }
        if (infoList == null) {
            return;
        }
        for (VideoStateChangeInfo info : infoList) {
            if (info.isOpen()) {
                sharingUsers.add(info.getUserId());
            } else {
                sharingUsers.remove(info.getUserId());
            }
            if (info.getUserId() == MasterManager.getMasterId()) {
                selfSharing = info.isOpen();
            }
        }
        // A finished list recomputes the own flag from the set. With a null list the method
        // returns earlier, so the set is emptied but selfSharing keeps its old value.
        if (isFinished) {
            selfSharing = sharingUsers.contains(MasterManager.getMasterId());
        }
    }

    /**
     * After a reconnect the screens ask again whether a share invite is pending.
     */
    public static void restoreInvite() {
        // Not synchronized and touches no state here; it only broadcasts the message number
        // through MessageProxy.
        MessageProxy.sendEmptyMessage(40122006);
    }
}
