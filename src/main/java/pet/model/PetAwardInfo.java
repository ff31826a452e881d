package pet.model;

public class PetAwardInfo {
}
