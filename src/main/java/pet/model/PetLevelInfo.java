/*
 * Holds three ints set one by one and read under level names: getCurrentLevel returns vitalityMax,
 * getMaxLevel returns vitalityCur and getMinLevel returns petId. Callers must fill the setter that
 * matches the getter they read.
 */
package pet.model;

/**
 * A pet level and the range of the current level.
 */
public class PetLevelInfo {
    private int petId;
    private int vitalityCur;
    private int vitalityMax;

    public int getCurrentLevel() {
        return vitalityMax;
    }

    public int getMaxLevel() {
        return vitalityCur;
    }

    public int getMinLevel() {
        return petId;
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
