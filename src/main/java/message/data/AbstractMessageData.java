/*
 * Base for message data pieces: a subclass fixes its type code in the constructor and converts
 * itself to and from JSON; dataId defaults to 0.
 */
package message.data;

public abstract class AbstractMessageData {
    private int dataId;

    private int type;

    public AbstractMessageData(int type) {
        this.type = type;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public final int getType() {
        return type;
    }

    public abstract String toJson();

    public abstract void fromJson(String json);
}
