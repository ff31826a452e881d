/*
 * Holds a task's fields, set through pet-named setters and read under task names. getOwnerId
 * returns the pet id, getType the peer id, getReason the pet name and getStatus the status. The op
 * type, peer name and pet type are stored but cannot be read from this class.
 */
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

    public int getOwnerId() {
        return petId;
    }

    public String getReason() {
        return petName;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return peerId;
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
