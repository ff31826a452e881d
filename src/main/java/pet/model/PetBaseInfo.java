/*
 * Carries a pet's fields as a message sends them: the pet, its grade and level, its owner, and the
 * users around an event, such as a giver, a receiver, a peer and the acting user. Values arrive
 * only through the setters, one per field. Nothing checks or links the fields, so each one holds
 * exactly what was last set. Only the pet's identity, grade, level, owner and status can be read
 * back from this class.
 */
package pet.model;

/**
 * The pet fields that room, game and chat messages carry.
 */
public class PetBaseInfo {
    /**
     * The ints read 0 and the Strings read null until their setter runs, so a message that leaves
     * a field out shows up to readers as 0 or null.
     */
    private int count;
    private int giveModule;
    private int giverId;
    private String giverName;
    private int grade;
    private String gradeName;
    private int level;
    private int ownerId;
    private String ownerName;
    private int peerId;
    private String peerName;
    private int petId;
    private String petName;
    private int petType;
    private int reason;
    private int receiverId;
    private String receiverName;
    private int status;
    private int userId;
    private String userName;
    private String nickname;

    /**
     * Grade and level are separate values: setGrade and setLevel fill them independently, and no
     * getter derives one from the other.
     */
    public int getGrade() {
        return grade;
    }

    public String getGradeName() {
        return gradeName;
    }

    public int getLevel() {
        return level;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getPetId() {
        return petId;
    }

    public String getPetName() {
        return petName;
    }

    public int getStatus() {
        return status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGiveModule(int giveModule) {
        this.giveModule = giveModule;
    }

    public void setGiverId(int giverId) {
        this.giverId = giverId;
    }

    public void setGiverName(String giverName) {
        this.giverName = giverName;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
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

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
