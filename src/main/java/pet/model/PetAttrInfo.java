package pet.model;

/**
 * A pet attribute change pushed by the server, with its text and value range.
 */
public class PetAttrInfo {
    private int agencyId;
    private String content;
    private int ownerId;
    private int petId;
    private int reason;
    private int sendId;
    private String sendName;
    private String attrText;
    private int maxValue;
    private int minValue;
    private int step;

    public String getAttrText() {
        return attrText;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getStep() {
        return step;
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
