/*
 * Two checks that a caller can make on a gift message bulletin.
 */
package chatroom.core.widget;

import chatroom.core.model.GiftMessageBulletin;

public interface FilterCallback {
    boolean isAllowed(GiftMessageBulletin item);

    boolean isBlocked(GiftMessageBulletin item);
}
