/*
 * Attaches a badge level to a Message2 so it can cross Android Parcels and be compared during list
 * diffing. writeToParcel and the Parcel constructor handle the base fields first and level last,
 * and CREATOR rebuilds instances through that constructor.
 */
package message.data;

import android.os.Parcel;
import android.os.Parcelable;

import widget.diff.Diffable;

public class BadgeData extends Message2 implements Diffable{

    public static final Parcelable.Creator<BadgeData> CREATOR = new Parcelable.Creator<BadgeData>() {

        @Override
        public BadgeData createFromParcel(Parcel source) {
            return new BadgeData(source);
        }

        @Override
        public BadgeData[] newArray(int size) {
            return new BadgeData[size];
        }
    };

    private int level;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base fields must go out before level, because the Parcel constructor reads them back
        // in that same order.
        super.writeToParcel(out, flags);
        out.writeInt(level);
    }

    protected BadgeData(Parcel in) {
        super(in);
        level = in.readInt();
    }

    public BadgeData() {

    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Two items match only when the other object is also a BadgeData with the same sequence id;
     * level plays no part.
     */
    @Override
    public boolean isSameItem(Diffable other) {
        if (!(other instanceof BadgeData)) {
            return false;
        }

        BadgeData data = (BadgeData) other;
        return getSeqId() == data.getSeqId();
    }

    /**
     * Content always counts as equal, so two items with the same sequence id are treated as
     * unchanged even when their levels differ.
     */
    @Override
    public boolean isContentSame(Diffable other) {
        return true;
    }
}
