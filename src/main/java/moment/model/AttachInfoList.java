/*
 * Serializable holder that pairs a count with a final list of attachments; the count is set
 * separately and is not tied to the list's size.
 */
package moment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttachInfoList implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int mCount;
    private final List<AttachInfo> mAttachments;

    public AttachInfoList() {
        mAttachments = new ArrayList<>();
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public List<AttachInfo> getAttachments() {
        return mAttachments;
    }
}
