package pet.model;

public class PetActivateInfo {
}
