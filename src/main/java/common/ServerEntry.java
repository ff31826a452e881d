/*
 * Pairs a label with an address; equality and hashing use only the address, so entries sharing an
 * address count as one in ApiUrls' list.
 */
package common;

public class ServerEntry {
    private final String label;
    private final String address;

    public ServerEntry(String label, String address) {
        this.label = label;
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ServerEntry) {
            return ((ServerEntry) obj).getAddress().equals(this.address);
        }
        // For any other type this falls back to identity, which gives false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.address.hashCode();
    }
}
