/*
 * The callback contract for chat-room video events about the local user and other members. It
 * pairs camera and screen-share variants for invites, state changes, capture start and stop, and
 * display start and stop. Implementations receive raw ids, error codes and info objects; the
 * interface itself keeps no state.
 */
package chatroom.video.manager;

import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.info.VideoDisplayInfo;
import chatroom.video.info.VideoStateChangeInfo;

import java.util.List;

public interface VideoEventListener {
    /**
     * The camera invite carries frame width, height and an orientation code, which
     * LiveVideoHelper.toOrientation can convert; the screen invite carries a state, type and error
     * code instead.
     */
    void onSelfVideoInvite(int sessionId, int videoSsrc, int width, int height, int orientation);

    void onSelfScreenVideoInvite(int sessionId, int videoSsrc, int state, int type, int errCode);

    void onMemberVideoInvite(int errCode, int userId, int role, int index);

    void onMemberScreenVideoInvite(int localChannel, int userId, int memberType, int index, int reason);

    void onMemberVideoStateChange(int sessionId, List<VideoStateChangeInfo> list, boolean isLookMode);

    void onMemberScreenVideoStateChange(int sessionId, int localChannel, List<VideoStateChangeInfo> list, boolean isLookMode);

    void onSelfStartVideoCapture(int userId, VideoCaptureInfo captureInfo);

    void onSelfStartScreenVideoCapture(int localChannel, VideoCaptureInfo captureInfo);

    void onSelfStopVideoCapture(int errorCode, int index, int role, int userId);

    void onSelfStopScreenVideoCapture(int errorCode, int index, int role, int userId);

    void onSelfStartVideoDisplay(int master, VideoDisplayInfo displayInfo);

    void onSelfStopVideoDisplay(int errorCode, int sessionId, int localChannel, List<Integer> list);
}
