/*
 * Orders privilege entries by sortKey through compareTo, which delegates to compareRank.
 * tieBreaker and rank are stored but not read by the comparison.
 */
package ornament.model2;

import java.io.Serializable;

// Serializable because the ornaments that hold it are kept in a dialog's saved arguments.
public class OrnamentPriority implements Comparable, Serializable {
    public int sortKey;
    public int tieBreaker;
    public int rank;

    @Override
    public int compareTo(Object o) {
        return compareRank((OrnamentPriority) o);
    }

    public OrnamentPriority(int sortKey, int tieBreaker, int rank) {
        this.sortKey = sortKey;
        this.tieBreaker = tieBreaker;
        this.rank = rank;
    }

    /**
     * A zero sortKey on this side puts this entry first. Otherwise, a zero on the other side puts
     * the other entry first. In all remaining cases the higher key comes first: keys 5 and 3 give
     * 3 - 5 = -2, so 5 precedes 3.
     */
    public int compareRank(OrnamentPriority other) {
        if (sortKey == 0) {
            return -1;
        } else if (other.sortKey == 0) {
            return 1;
        }
        return other.sortKey - sortKey;
    }

}
