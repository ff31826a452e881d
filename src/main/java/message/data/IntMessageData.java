/*
 * Type-28 payload that holds one int in memory only; toJson returns null and fromJson ignores its
 * input, so the value is never serialized.
 */
package message.data;

public class IntMessageData extends AbstractMessageData {
    private int value;

    public IntMessageData() {
        super(28);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toJson() {
        return null;
    }

    @Override
    public void fromJson(String json) {
    }
}
