/*
 * Serializable set of status fields for a moment: label, kind, count, url, time, status, level and
 * rank, each with a plain getter and setter; all start as null or 0.
 */
package moment.model;

import java.io.Serializable;

public class StatusInfo implements Serializable {
    private static final long serialVersionUID = 0x1;
    private String label;
    private int kind;
    private int count;
    private String url;
    private long time;
    private int status;
    private int level;
    private int rank;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Takes every field of the other status, like the other moment parts' copyFrom, so references
     * to this object stay valid.
     */
    public void copyFrom(StatusInfo other) {
        // A null other throws NullPointerException at this first getter call, before any field
        // changes. There are no collections here, so these eight assignments complete the copy.
        this.label = other.getLabel();
        this.kind = other.getKind();
        this.count = other.getCount();
        this.url = other.getUrl();
        this.time = other.getTime();
        this.status = other.getStatus();
        this.level = other.getLevel();
        this.rank = other.getRank();
    }
}
