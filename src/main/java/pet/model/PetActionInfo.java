/*
 * Mutable server-push bean filled through setters, with copy() duplicating every field from one
 * instance into another. Several getters read a field kept under another name. coupleId,
 * ownerType, petGradeName and petName have setters but no getter, so copy() is the only code shown
 * that reads them.
 */
package pet.model;

/**
 * A pet action pushed by the server (fed, hit, beckoned ...), with the pet, its owner and the giver.
 */
public class PetActionInfo {
    private int action;
    private long coupleId;
    private int duration;
    private int giverId;
    private String giverName;
    private int ownerId;
    private int ownerId2;
    private int ownerType;
    private int petGrade;
    private int petGradeLevel;
    private String petGradeName;
    private int petId;
    private String petName;
    private int petType;
    private int productId;
    private int reason;
    private int state;

    /**
     * Returns the value set by setAction.
     */
    public int getActionType() {
        return action;
    }

    /**
     * Returns the value stored by setOwnerId2.
     */
    public int getAmount() {
        return ownerId2;
    }

    public int getDuration() {
        return duration;
    }

    public int getGiverId() {
        return giverId;
    }

    public String getGiverName() {
        return giverName;
    }

    /**
     * Returns the value set by setPetGradeLevel.
     */
    public int getGradeLevel() {
        return petGradeLevel;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getPetId() {
        return petId;
    }

    public int getProductId() {
        return productId;
    }

    public int getReason() {
        return reason;
    }

    /**
     * Returns petGrade, the value set by setPetGrade.
     */
    public int getStage() {
        return petGrade;
    }

    /**
     * No setter writes state. In this class only copy() assigns it, taking it from the source
     * instance.
     */
    public int getState() {
        return state;
    }

    /**
     * Returns petType, the value set by setPetType.
     */
    public int getType() {
        return petType;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCoupleId(long coupleId) {
        this.coupleId = coupleId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGiverId(int giverId) {
        this.giverId = giverId;
    }

    public void setGiverName(String giverName) {
        this.giverName = giverName;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerId2(int ownerId2) {
        this.ownerId2 = ownerId2;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setPetGrade(int petGrade) {
        this.petGrade = petGrade;
    }

    public void setPetGradeLevel(int petGradeLevel) {
        this.petGradeLevel = petGradeLevel;
    }

    public void setPetGradeName(String petGradeName) {
        this.petGradeName = petGradeName;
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

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    /** Copies every field of from into to. */
    public static void copy(PetActionInfo from, PetActionInfo to) {
        to.action = from.action;
        to.coupleId = from.coupleId;
        to.duration = from.duration;
        to.giverId = from.giverId;
        to.giverName = from.giverName;
        to.ownerId = from.ownerId;
        to.ownerId2 = from.ownerId2;
        to.ownerType = from.ownerType;
        to.petGrade = from.petGrade;
        to.petGradeLevel = from.petGradeLevel;
        to.petGradeName = from.petGradeName;
        to.petId = from.petId;
        to.petName = from.petName;
        to.petType = from.petType;
        to.productId = from.productId;
        to.reason = from.reason;
        to.state = from.state;
    }
}
