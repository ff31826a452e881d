/*
 * Describes a stretch of text by start and end offsets and is built one of two ways. With a key
 * string, id stays 0 and name null; with an id and a name, key stays null. Which constructor was
 * used shows only in which of these fields is set.
 */
package chatroom.core.model;

/**
 * 文本中一处 "@某人 " 的范围: [start, end) in the text, with the user's id and name, or the key text
 * that was searched for.
 */
public class MentionRange {
    private int start;
    private int end;
    private int id;
    private String name;
    private String key;

    public MentionRange(int start, int end, String key) {
        this.start = start;
        this.end = end;
        this.key = key;
    }

    public MentionRange(int start, int end, int id, String name) {
        this.start = start;
        this.end = end;
        this.id = id;
        this.name = name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
