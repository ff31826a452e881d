/*
 * Holds a pet's status values, with the cp-prefixed values beside them, as ints set one by one and
 * read under status names. Every getter returns one stored field unchanged, but the names do not
 * match. getLevel gives curCount, getExp the state, getHealth the grade level, getRank the pet id
 * and getScore the pet type. The cp fields back getHappiness, getEnergy, getMood, getStamina,
 * getLuck and getCleanliness.
 */
package pet.model;

/**
 * A pet's current status values.
 */
public class PetStatusInfo {
    private int cpGradeLevel;
    private int cpPetCurCount;
    private int cpPetId;
    private int cpPetState;
    private int cpPetTotalCount;
    private int cpPetType;
    private int curCount;
    private int gradeLevel;
    private int petId;
    private int petType;
    private int roomId;
    private int roomPetId;
    private int state;
    private int totalCount;

    public int getCleanliness() {
        return cpPetType;
    }

    public int getEnergy() {
        return cpPetCurCount;
    }

    public int getExp() {
        return state;
    }

    public int getHappiness() {
        return cpPetId;
    }

    public int getHealth() {
        return gradeLevel;
    }

    /**
     * Returns roomPetId, not roomId; the two are filled by separate setters.
     */
    public int getHunger() {
        return roomPetId;
    }

    public int getLevel() {
        return curCount;
    }

    public int getLuck() {
        return cpGradeLevel;
    }

    public int getMood() {
        return cpPetState;
    }

    /**
     * Returns totalCount, whose companion curCount is what getLevel returns.
     */
    public int getPower() {
        return totalCount;
    }

    public int getRank() {
        return petId;
    }

    public int getScore() {
        return petType;
    }

    public int getStamina() {
        return cpPetTotalCount;
    }

    public void setCpGradeLevel(int cpGradeLevel) {
        this.cpGradeLevel = cpGradeLevel;
    }

    public void setCpPetCurCount(int cpPetCurCount) {
        this.cpPetCurCount = cpPetCurCount;
    }

    public void setCpPetId(int cpPetId) {
        this.cpPetId = cpPetId;
    }

    public void setCpPetState(int cpPetState) {
        this.cpPetState = cpPetState;
    }

    public void setCpPetTotalCount(int cpPetTotalCount) {
        this.cpPetTotalCount = cpPetTotalCount;
    }

    public void setCpPetType(int cpPetType) {
        this.cpPetType = cpPetType;
    }

    public void setCurCount(int curCount) {
        this.curCount = curCount;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomPetId(int roomPetId) {
        this.roomPetId = roomPetId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
