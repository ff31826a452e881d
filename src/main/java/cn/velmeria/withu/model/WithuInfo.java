/*
 * One entry in the accompany and blacklist lists: a user ID with a duration and an accompany
 * value. The user ID is the entry's identity, used by both equals and compareTo. combine merges
 * fresh figures into an existing entry, so a list can update rows without replacing them.
 */
package cn.velmeria.withu.model;

public class WithuInfo implements Comparable<WithuInfo> {

    public WithuInfo() {

    }

    public WithuInfo(int userId) {
        this.userId = userId;
    }

    public WithuInfo(int userId, int duration) {
        this.userId = userId;
        this.duration = duration;
    }

    private int accompany;
    /** 用户ID */
    private int userId;
    /** 时长 */
    private int duration;

    public int getAccompany() {
        return accompany;
    }

    public void setAccompany(int accompany) {
        this.accompany = accompany;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Copies accompany and duration from info only when they are positive, so a zero or negative
     * figure counts as missing and the old value stays. The user ID is never touched, and info
     * must be non-null. Example: (accompany 30, duration 10) combined with (0, 25) becomes (30,
     * 25).
     */
    public void combine(WithuInfo info){
        if (info.getAccompany() > 0) {
            this.accompany = info.getAccompany();
        }
        if (info.getDuration() > 0) {
            this.duration = info.getDuration();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses userId alone. This lets BlackListUI remove a row with new WithuInfo(id)
        // without knowing the row's other figures.
        if (obj instanceof WithuInfo) {
            return this.userId == ((WithuInfo)obj).userId;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "userId = "+userId+" duration = "+duration +" accompany = "+accompany;
    }

    @Override
    public int compareTo(WithuInfo another) {
        // Sorts ascending by userId. A null argument counts as smaller than this entry.
        return another == null ? 1 : userId - another.userId;
    }

}
