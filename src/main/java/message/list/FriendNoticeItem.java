/*
 * Exposes NotifyItem's notice and notice count under the names the interaction row uses, adding no
 * state of its own.
 */
package message.list;

import message.data.ScoreData;

/**
 * The interaction notice row (friends coming online, rooms opening, likes and pet feeding). The
 * unread count is the notices not yet seen.
 */
public class FriendNoticeItem extends NotifyItem {

    public FriendNoticeItem(ScoreData notice, int count) {
        super(notice, count);
    }

    public ScoreData getFriendNotice() {
        return getNotice();
    }

    public int getUnreadCount() {
        return getNoticeCount();
    }
}
