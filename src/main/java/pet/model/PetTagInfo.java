package pet.model;

public class PetTagInfo {
}
