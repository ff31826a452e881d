package pet.model;

/**
 * A daily pet quota (used of limit).
 */
public class PetQuotaInfo {
    private int feedTime;
    private int ownerType;
    private int peerId;
    private String peerName;
    private int petId;
    private String label;
    private int limit;
    private int priority;
    private int used;

    public String getLabel() {
        return label;
    }

    public int getLimit() {
        return limit;
    }

    public int getPriority() {
        return priority;
    }

    public int getUsed() {
        return used;
    }

    public void setFeedTime(int feedTime) {
        this.feedTime = feedTime;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }
}
