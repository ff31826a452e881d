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
    private int cleanliness;
    private int energy;
    private int exp;
    private int happiness;
    private int health;
    private int hunger;
    private int level;
    private int luck;
    private int mood;
    private int power;
    private int rank;
    private int score;
    private int stamina;

    public int getCleanliness() {
        return cleanliness;
    }

    public int getEnergy() {
        return energy;
    }

    public int getExp() {
        return exp;
    }

    public int getHappiness() {
        return happiness;
    }

    public int getHealth() {
        return health;
    }

    public int getHunger() {
        return hunger;
    }

    public int getLevel() {
        return level;
    }

    public int getLuck() {
        return luck;
    }

    public int getMood() {
        return mood;
    }

    public int getPower() {
        return power;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public int getStamina() {
        return stamina;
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
