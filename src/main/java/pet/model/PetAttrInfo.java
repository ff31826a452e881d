package pet.model;

public class PetAttrInfo {
}
