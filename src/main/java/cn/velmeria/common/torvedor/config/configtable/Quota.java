/*
 * Named quota with a count and a duration, which converts to and from the text form
 * name:count:duration.
 */
package cn.velmeria.common.torvedor.config.configtable;

public class Quota {

    private String mName;
    private int mCount;
    private int mDuration;

    private Quota(){}

    public Quota(String name, int count, int duration) {
        mName = name;
        mCount = count;
        mDuration = duration;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mCount;
    }

    public int getDuration() {
        return mDuration;
    }

    public String toStr() {
        return String.format("%s:%s:%s", mName, mCount, mDuration);
    }

    public static Quota fromStr(String str) {
        // Example: "msg:5:60" splits to name msg, count 5 and duration 60, which toStr writes
        // back. Input with fewer than three parts, or with a non-number count or duration, makes
        // this throw.
        String[] strings = str.split(":");
        String name = strings[0];
        int count = Integer.parseInt(strings[1]);
        int duration = Integer.parseInt(strings[2]);
        return new Quota(name, count, duration);
    }
}
