/*
 * Forwards the mention lookup to MessageImageUtils and returns its index as is.
 */
package message.manager;

import message.data.Message2;

/**
 * Finds the current user among the people a message mentions.
 */
public class MessageFinder {

    /**
     * The position of the current user in the message's mention list, or -1.
     */
    public static int findMasterInList(Message2 message) {
        return MessageImageUtils.findMasterInList(message);
    }
}
