/*
 * Declares a single hook that lets a rank page reload its data.
 */
package chatroom.roomrank;

/**
 * 提供刷新接口
 */
public interface RankPageRefreshable {

    void refresh();
}
