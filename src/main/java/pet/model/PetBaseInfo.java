package pet.model;

public class PetBaseInfo {
}
