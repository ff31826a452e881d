/*
 * Holds an upgrade pushed by the server. Setters take every field, while the getters expose only
 * what the popup needs: the text, the new level name, the pet id and type, and the grade level.
 * The level range and owner type are stored alongside.
 */
package pet.model;

/**
 * A pet upgrade pushed by the server.
 */
public class PetUpgradeInfo {
    private String content;
    private String curGradeLevel;
    private int curLevelMaxGrade;
    private int curLevelMinGrade;
    private int gradeLevel;
    private int ownerType;
    private int petId;
    private int petType;

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurGradeLevel(String curGradeLevel) {
        this.curGradeLevel = curGradeLevel;
    }

    public void setCurLevelMaxGrade(int curLevelMaxGrade) {
        this.curLevelMaxGrade = curLevelMaxGrade;
    }

    public void setCurLevelMinGrade(int curLevelMinGrade) {
        this.curLevelMinGrade = curLevelMinGrade;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public String getContent() {
        return content;
    }

    /**
     * The level name is a String that the popup shows as given, while getGradeLevel is the numeric
     * level passed on for the picture.
     */
    public String getCurGradeLevel() {
        return curGradeLevel;
    }

    public int getPetType() {
        return petType;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public int getPetId() {
        return petId;
    }
}
