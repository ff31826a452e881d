package moment.model;

/**
 * Key wrapper compared by its int value; equals and hashCode are both overridden.
 */
public class IdKey {

    private int key;

    public IdKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IdKey) {
            IdKey temp = (IdKey) obj;
            // The instanceof check already rules out null, so only the int values decide equality.
            return temp != null && temp.getKey() == key;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return key;
    }
}
