/*
 * Holds a quota filled through pet-named setters and read under quota names: getUsed returns the
 * peer id field, getLimit the feed time, getPriority the owner type and getLabel the peer name.
 */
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

    public String getLabel() {
        return peerName;
    }

    public int getLimit() {
        return feedTime;
    }

    public int getPriority() {
        return ownerType;
    }

    /**
     * Used and limit are independent fields, and nothing here keeps used at or below limit.
     */
    public int getUsed() {
        return peerId;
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
