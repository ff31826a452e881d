package pet.model;

/**
 * A pet task and its state.
 */
public class PetTaskInfo {
    private int opType;
    private int peerId;
    private String peerName;
    private int petId;
    private String petName;
    private int petType;
    private int status;
    private int ownerId;
    private int reason;
    private int type;

    public int getOwnerId() {
        return ownerId;
    }

    public int getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setOpType(int opType) {
        this.opType = opType;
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

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
