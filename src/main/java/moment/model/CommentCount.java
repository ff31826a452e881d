/*
 * Serializable holder of one comment count; copyFrom takes another instance's value in place,
 * keeping this object's identity.
 */
package moment.model;

import java.io.Serializable;

public class CommentCount implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int mCount;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void copyFrom(CommentCount cCount) {
        this.mCount = cCount.getCount();
    }
}
