/*
 * Serializable holder pairing an integer id with a count; ImpressionCountComparator sorts these by
 * count, and toString labels the fields mId and mCount.
 */
package call.singlematch.b;

import java.io.Serializable;

public class ImpressionModel implements Serializable {
    private int id;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "ImpressionModel{" +
                "mId=" + id +
                ", mCount=" + count +
                '}';
    }
}
