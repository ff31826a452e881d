/*
 * Immutable record of a media item's id, name, key and a start and end time, with helpers that
 * turn the key into file-name strings.
 */
package common.model2;

public class MediaResource {
    private int    id;
    private String name;
    private String key;
    private long   startTime;
    private long   endTime;

    /**
     * The argument order is id, startTime, endTime, name, key, which differs from the field order,
     * so keep callers in step.
     */
    public MediaResource(int id,long startTime,long endTime,String name, String key) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.startTime=startTime;
        this.endTime=endTime;
    }

    public int getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        // A null key reads as an empty string.
        return key != null ? key : "";
    }

    /**
     * 用于获取文件名
     */
    public String getNewKey(int imageWidth) {
        // Builds key_width_new, e.g. key "abc" with width 720 gives "abc_720_new"; a null key
        // gives an empty string and the width is not used.
        return key != null ? key + "_" + imageWidth + "_new" : "";
    }
}
