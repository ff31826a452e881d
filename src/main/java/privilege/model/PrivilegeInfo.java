/*
 * A privilege record with a type, title and string data, built as a message-data subclass with 21
 * passed to its parent; JSON conversion does nothing here.
 */
package privilege.model;

import message.data.AbstractMessageData;

public class PrivilegeInfo extends AbstractMessageData {

    private int type;

    private String title;

    private String data;

    public PrivilegeInfo() {
        super(21);
    }

    public int getPrivilegeType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns 0 when data is not a whole number; null data also gives 0, since parseInt throws
     * NumberFormatException for null.
     */
    public int getDataAsInt() {
        try {
            return Integer.parseInt(data);
        } catch (NumberFormatException e) {
            return 0;
        }

    }

    @Override
    public void fromJson(String json) {
        // nothing to do here
    }

    @Override
    public String toJson() {
        // nothing to do here
        return "";
    }

    /**
     * Two records are equal when type, data and title all match; PrivilegeManager relies on this
     * to remove a displayed record from its list.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        if (obj instanceof PrivilegeInfo) {
            PrivilegeInfo another = (PrivilegeInfo) obj;
            if (type == another.getPrivilegeType() && (data.equals(another.getData())) && title.equals(another.getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "description " + title + " type " + type + " data " + data;
    }
}
