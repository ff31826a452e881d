package pet.model;

public class PetStatusInfo {
}
