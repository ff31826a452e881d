package chatroom.video.manager;

import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.info.VideoDisplayInfo;
import chatroom.video.info.VideoStateChangeInfo;

import java.util.List;

/**
 * Callbacks for room video events. Many flags are passed as ints rather than booleans, following
 * the caller's convention.
 */
public interface VideoEventListener {

    /**
     * 用户摄像头状态更新
     *
     * @param userId  用户Id
     * @param isOn    是否已打开摄像头
     * @param isPower 是否拥有权限
     */
    void onUserVideoSizeChanged(int roomId, int userId, int isOn, int isPower, int flag);

    /**
     * 用户静音状态变化
     * @param roomId 房间ID
     * @param userId 用户ID
     * @param isMute 是否静音
     * @param otherUserIds 其他状态变化用户
     */
    void onUsersMuteChanged(int roomId, int userId, int isMute, List<Integer> otherUserIds);

    /**
     * 视频响应报文
     * @param roomId 房间ID
     * @param userId 自身用户ID
     * @param ssrcs 视频更新用户Ssrc
     * @param isConnected 是否连接到服务器中，如果没有和服务器保持连接，则其它视频处于关闭状态
     */
    void onRemoteVideoInfoUpdated(int roomId, int userId, List<VideoStateChangeInfo> ssrcs, boolean isConnected);

    /**
     * 用户信息更新
     * @param userId 用户ID
     * @param info 用户信息
     */
    void onUserInfoChanged(int userId, VideoCaptureInfo info);

    /**
     * 用户权限信息更新
     * @param userId 用户ID
     * @param info 用户权限
     */
    void onUserPermissionChanged(int userId, VideoDisplayInfo info);

    /**
     * 房间视频列表信息更新
     * @param roomId 房间ID
     * @param ssrcs 视频更新用户Ssrc
     * @param isConnected 是否连接到服务器中，如果没有和服务器保持连接，则其它视频处于关闭状态
     */
    void onVideoListUpdated(int roomId, List<VideoStateChangeInfo> ssrcs, boolean isConnected);

    /**
     * 用户状态更新
     * @param userId 用户ID
     * @param info 用户状态
     */
    void onUserStateUpdated(int userId, VideoCaptureInfo info);

    /**
     * 用户加入房间
     * @param roomId 房间ID
     * @param userId 用户ID
     * @param ssrc 用户ssrc
     * @param isLocalUser ssrc是否是本地用户的表识符
     */
    void onUserJoined(int roomId, int userId, int ssrc, int isLocalUser);

    /**
     * Reports the video dimensions and rotation once a user's stream can be shown.
     */
    void onUserVideoReady(int roomId, int userId, int width, int height, int rotate);

    /**
     * 用户离开房间
     * @param roomId 房间ID
     * @param userId 用户ID
     * @param ssrc 用户ssrc
     * @param isLocalUser ssrc是否是本地用户的表识符
     */
    void onUserLeft(int roomId, int userId, int ssrc, int isLocalUser);

    /**
     * 用户视频状态变化
     * @param roomId 房间ID
     * @param userId 用户ID
     */
    void onUserVideoStateChanged(int roomId, int userId, int state, int flag);

    /**
     * 用户停止视频传输
     * @param roomId 房间ID
     * @param userId 用户ID
     */
    void onUserVideoStopped(int roomId, int userId, int width, int height, int rotate);

}
