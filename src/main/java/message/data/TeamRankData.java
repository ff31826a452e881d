/*
 * Adds two ints, rank and score, to a Message2 and carries them across Parcels and through the
 * copy constructor. getGroupId, setGroupId and setViceSmsId write and read these same two fields,
 * so a change under one name shows under the other.
 */
package message.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TeamRankData extends Message2 {

    public static final Parcelable.Creator<TeamRankData> CREATOR = new Parcelable.Creator<TeamRankData>() {

        @Override
        public TeamRankData createFromParcel(Parcel source) {
            return new TeamRankData(source);
        }

        @Override
        public TeamRankData[] newArray(int size) {
            return new TeamRankData[size];
        }
    };

    private int rank;
    private int score;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base fields first, then rank, then score; the Parcel constructor must read them back in
        // exactly this order.
        super.writeToParcel(out, flags);

        out.writeInt(rank);
        out.writeInt(score);
    }

    protected TeamRankData(Parcel in) {
        super(in);

        rank = in.readInt();
        score = in.readInt();
    }

    public TeamRankData() {

    }

    /**
     * cacheMuc is only passed on to the base constructor. rank and score are copied only when the
     * source is itself a TeamRankData; otherwise they stay 0.
     */
    public TeamRankData(Message2 message, boolean cacheMuc) {
        super(message, cacheMuc);

        if (message instanceof TeamRankData) {
            TeamRankData data = (TeamRankData) message;
            rank = data.getRank();
            score = data.getScore();
        }
    }

    /**
     * Delegates to the base implementation without change.
     */
    @Override
    public long getSmsId() {
        return super.getSmsId();
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * The group a group message belongs to is kept in score, and its local row number
     * (vice_sms_id) in rank.
     */
    public int getGroupId() {
        return score;
    }

    /**
     * Writes score, so setGroupId(5) followed by getScore() returns 5.
     */
    public void setGroupId(int groupId) {
        this.score = groupId;
    }

    public void setViceSmsId(int viceSmsId) {
        this.rank = viceSmsId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

}
