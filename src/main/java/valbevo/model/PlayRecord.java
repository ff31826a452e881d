/*
 * Carries one play result (rank, score, combo, duration, a list of string tags and a timestamp)
 * and makes it Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and CREATOR ties the two together
 * when the framework rebuilds an instance.
 */
package valbevo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlayRecord implements Parcelable {

	/**
	 * 排行
	 */
	private int rank;

	/**
	 * 得分
	 */
	private int score;

	/**
	 * 连击
	 */
	private int combo;

	/**
	 * 时长
	 */
	private int duration;

	private List<String> tags;

	/**
	 * Starts at 0, so a record whose timestamp was never set still writes a defined value into the
	 * parcel.
	 */
	private long timestamp = 0;

	public PlayRecord() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side only makes every later read return the wrong data.
	 */
	protected PlayRecord(Parcel in) {
		rank = in.readInt();
		score = in.readInt();
		combo = in.readInt();
		duration = in.readInt();
		// A null list written by writeStringList comes back as null here, not as an empty list.
		tags = in.createStringArrayList();
		timestamp = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rank);
		dest.writeInt(score);
		dest.writeInt(combo);
		dest.writeInt(duration);
		dest.writeStringList(tags);
		dest.writeLong(timestamp);
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the fields are file descriptors.
		return 0;
	}

	/**
	 * The Parcelable contract looks up this static field by name to rebuild records from a parcel.
	 */
	public static final Creator<PlayRecord> CREATOR = new Creator<PlayRecord>() {
		@Override
		public PlayRecord createFromParcel(Parcel in) {
			return new PlayRecord(in);
		}

		@Override
		public PlayRecord[] newArray(int size) {
			return new PlayRecord[size];
		}
	};

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCombo() {
		return combo;
	}

	public void setCombo(int combo) {
		this.combo = combo;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
