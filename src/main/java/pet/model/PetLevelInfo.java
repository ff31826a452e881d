package pet.model;

public class PetLevelInfo {
}
