/*
 * Mutable holder for one session's settings: id, version, count, status, muted and pinned flags,
 * title, summary, notice, three numeric flags, update time, extras and sort order. Only some
 * fields have accessors, so copyFrom is the only way the others move between instances. Nothing is
 * checked on set.
 */
package group.model;

public class GroupSettings {
    private int sessionId;
    private int version;
    private int count;
    private int status;
    private boolean muted;
    private boolean pinned;
    private String title;
    private String summary;
    private String notice;
    private int flagOne;
    private int flagTwo;
    private int flagThree;
    private long updateTime;
    private int extraCount;
    private String extraText;
    private int extraValueOne;
    private int extraValueTwo;
    /**
     * Starts at -1, while every other int field starts at 0.
     */
    private int sortOrder = -1;

    /**
     * Copies all eighteen fields. String references are shared, and a null argument throws
     * NullPointerException.
     */
    public void copyFrom(GroupSettings other) {
        this.sessionId = other.sessionId;
        this.version = other.version;
        this.count = other.count;
        this.status = other.status;
        this.muted = other.muted;
        this.pinned = other.pinned;
        this.title = other.title;
        this.summary = other.summary;
        this.notice = other.notice;
        this.flagOne = other.flagOne;
        this.flagTwo = other.flagTwo;
        this.flagThree = other.flagThree;
        this.sortOrder = other.sortOrder;
        this.updateTime = other.updateTime;
        this.extraCount = other.extraCount;
        this.extraText = other.extraText;
        this.extraValueOne = other.extraValueOne;
        this.extraValueTwo = other.extraValueTwo;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * pinned has no setter, so it changes only through copyFrom.
     */
    public boolean isPinned() {
        return pinned;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
