/*
 * Turns one Message2 into a message-list entry. The title is the friend name from FriendManager2,
 * the content comes from MessagePreview, the priority comes from the message state, and the time
 * comes from DraftBoxManager. When a name is missing, it asks UserViewHelper for the user's card.
 * A matching reply writes the name into the shared message and calls notifyChanged so the entry is
 * redrawn.
 */
package message.list;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.utils.DataUtils;

import common.ui.UserViewHelper;

import friend.manager.FriendManager2;

import message.data.Message2;
import message.manager.DraftBoxManager;
import message.manager.MessageManager;

public class ImageItem extends MessageListItem {
    /**
     * Can be null or replaced through setMessage at any time, so every getter checks it and falls
     * back to an empty string or 0.
     */
    private Message2 message;

    public ImageItem(Message2 message) {
        this(message, 0);
    }

    public ImageItem(Message2 message, int count) {
        super(count);
        this.message = message;
    }

    public Message2 getMessage() {
        return message;
    }

    public void setMessage(Message2 message) {
        this.message = message;
    }

    @Override
    public int getType() {
        // The type reported is the message's user id, or 0 without a message.
        return message != null ? message.getUserId() : 0;
    }

    @Override
    public CharSequence getTitle() {
        if (message == null) {
            return "";
        }

        String friendName = FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName());

        if (TextUtils.isEmpty(friendName)) {
            // A lookup starts on each call while the name is empty, and the empty string is
            // returned meanwhile.
            UserViewHelper.queryUserInfo(message.getUserId(), this::onCardNameLoaded);
        }

        return DataUtils.ensureStrNonNull(friendName);
    }

    private void onCardNameLoaded(UserCard card, UserHonor honor) {
        // The card's user id must match the current message, because setMessage may have swapped
        // it before the reply arrived.
        if (card != null && !TextUtils.isEmpty(card.getUserName()) && message != null && card.getUserId() == message.getUserId()) {
            message.setUserName(card.getUserName());
            notifyChanged();
        }
    }

    @Override
    public int getPriority() {
        if (message == null) {
            return 0;
        }
        // A state of 1 gives 1. A state of 0 also gives 1 when MessageManager reports a message of
        // that type for the user. Otherwise the state itself is returned, for example 2 gives 2.
        if (message.getState() == 1 || MessageManager.hasMessageOfType(message.getUserId())) {
            return 1;
        } else {
            return message.getState();
        }
    }

    @Override
    public CharSequence getContent() {
        if (message == null) {
            return "";
        }

        // This checks the message's own stored name rather than the FriendManager2 result used by
        // getTitle.
        if (TextUtils.isEmpty(message.getUserName())) {
            UserViewHelper.queryUserInfo(message.getUserId(), this::onCardSummaryLoaded);
        }

        return buildContent();
    }

    private void onCardSummaryLoaded(UserCard card, UserHonor honor) {
        if (card != null && !TextUtils.isEmpty(card.getUserName()) && message != null && card.getUserId() == message.getUserId()) {
            message.setUserName(card.getUserName());
            notifyChanged();
        }
    }

    private CharSequence buildContent() {
        return message != null ? MessagePreview.getPreview(message, this) : "";
    }

    @Override
    public long getTime() {
        // Passes 1 to DraftBoxManager. TextItem passes 3.
        return DraftBoxManager.getLatestTime(1, getMessage());
    }
}
