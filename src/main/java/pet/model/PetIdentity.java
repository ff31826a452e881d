package pet.model;

public class PetIdentity {
}
