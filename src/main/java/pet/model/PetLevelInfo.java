package pet.model;

/**
 * A pet level and the range of the current level.
 */
public class PetLevelInfo {
    private int petId;
    private int vitalityCur;
    private int vitalityMax;
    private int currentLevel;
    private int maxLevel;
    private int minLevel;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setVitalityCur(int vitalityCur) {
        this.vitalityCur = vitalityCur;
    }

    public void setVitalityMax(int vitalityMax) {
        this.vitalityMax = vitalityMax;
    }
}
