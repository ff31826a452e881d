package chatroom.video.info;

/**
 * 音视频用户接口
 */

public interface HasUserId {
    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    int getUserId();
}
