/*
 * Holds one emoji's identity: the pack it belongs to, its id inside that pack and an optional
 * display name, with getId and getTypeId as aliases for the emoji id and pack id.
 */
package common.widget.emoji.bean;

/**
 * 表情信息
 */

public class EmojiInfo {
    /** 表情名称 */
    private String name;
    /** 表情包ID */
    private int pack;
    /** 表情ID */
    private int emojiId;

    /**
     * Leaves name null, so getName returns null and toString ends with the text null.
     */
    public EmojiInfo(int pack, int emojiId) {
        this.pack = pack;
        this.emojiId = emojiId;
    }

    public EmojiInfo(int pack, int emojiId, String name) {
        this.pack = pack;
        this.emojiId = emojiId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getEmojiId() {
        return emojiId;
    }

    public int getId() {
        return getEmojiId();
    }

    /**
     * The emoji's package, which the server calls its type.
     */
    public int getTypeId() {
        return getPack();
    }

    public int getPack() {
        return pack;
    }

    @Override
    public String toString() {
        // For pack 3, emoji 12 and name smile this gives 3_12_smile.
        return pack + "_" + emojiId + "_" + name;
    }
}
