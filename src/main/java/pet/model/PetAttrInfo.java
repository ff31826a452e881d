/*
 * Server-push bean whose getters read fields kept under other names: getAttrText returns content,
 * getMaxValue returns reason, getMinValue returns ownerId and getStep returns sendId.
 */
package pet.model;

/**
 * A pet attribute change pushed by the server, with its text and value range.
 */
public class PetAttrInfo {
    /**
     * agencyId, petId and sendName are set but never read in this class.
     */
    private int agencyId;
    private String content;
    private int ownerId;
    private int petId;
    private int reason;
    private int sendId;
    private String sendName;

    public String getAttrText() {
        return content;
    }

    public int getMaxValue() {
        return reason;
    }

    public int getMinValue() {
        return ownerId;
    }

    public int getStep() {
        return sendId;
    }

    public void setAgencyId(int agencyId) {
        this.agencyId = agencyId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }
}
