package pet.model;

public class PetActionInfo {
}
