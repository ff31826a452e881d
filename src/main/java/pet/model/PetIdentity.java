/*
 * Pairs a pet id with the file name of its message content; both are fixed at construction and
 * have no setters.
 */
package pet.model;

/**
 * A pet and the file name of its message content.
 */
public class PetIdentity {
    private int petId;
    private String fileName;

    public PetIdentity(int petId, String fileName) {
        this.petId = petId;
        this.fileName = fileName;
    }
}
