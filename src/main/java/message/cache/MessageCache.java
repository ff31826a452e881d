/*
 * Gives memory-pressure handling one static call that frees the emoji image memory.
 */
package message.cache;

import message.emoji.EmojiManager;

/**
 * Memory held by the message screens that can be rebuilt on demand.
 */
public class MessageCache {

    /**
     * Drops the decoded emoji images, which are loaded again when shown.
     */
    public static void trimMemory() {
        EmojiManager.clearCache();
    }
}
