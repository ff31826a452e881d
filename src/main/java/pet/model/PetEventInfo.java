package pet.model;

public class PetEventInfo {
}
