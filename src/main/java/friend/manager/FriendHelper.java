/*
 * Delegates name look-ups to FriendManager2, so both give the same name for an id.
 */
package friend.manager;

/**
 * Name look-ups for friends by user id.
 */
public class FriendHelper {

    /**
     * The friend's stored name, else the user card name, else "".
     */
    public static String getUserName(int userId) {
        return FriendManager2.getUserName(userId);
    }
}
