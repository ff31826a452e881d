/*
 * Serializable location of a moment with a type, a name and an address; the moment-id accessors
 * reuse the name field instead of keeping a separate one.
 */
package moment.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int mType;
    private String mName;
    private String mAddress;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getName() {
        // A null name comes back as an empty string, and so does getMomentId.
        return mName == null ? "" : mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * The name holds the uplink moment id (uplink_thread_id), which the moment table stores under
     * this name.
     */
    public String getMomentId() {
        return getName();
    }

    public void setMomentId(String momentId) {
        // Overwrites the name, so setting a moment id replaces any place name.
        setName(momentId);
    }
}
