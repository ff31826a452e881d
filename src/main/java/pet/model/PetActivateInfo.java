/*
 * Write-only bean: petId and petType can be set, but no getter is shown.
 */
package pet.model;

/**
 * The pet that the server activated for the user.
 */
public class PetActivateInfo {
    private int petId;
    private int petType;

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }
}
