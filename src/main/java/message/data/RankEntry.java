/*
 * Pairs a rank with a label; the "rank:label" string form drives hashing and the check for invalid
 * entries.
 */
package message.data;

import android.text.TextUtils;

@Deprecated
public class RankEntry {
	private int rank;
	private String label;

	public int getRank() {
		return rank;
	}

	public final String getLabel() {
		return label;
	}

	/**
	 * A negative rank or a null or empty label makes the entry invalid, and toString then returns
	 * an empty string, so every invalid entry hashes alike.
	 */
	public final boolean isInvalid() {
		return rank < 0 || TextUtils.isEmpty(label);
	}

	public RankEntry(String label, int rank) {
		this.label = label;
		this.rank = rank;
	}

	public RankEntry() {
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RankEntry)) {
			return false;
		}

		RankEntry entry = (RankEntry) o;
		return super.equals(o) || (entry.rank + entry.label).equals(rank + label);
	}

	@Override
	public String toString() {
		return isInvalid() ? "" : rank + ":" + label;
	}
}
