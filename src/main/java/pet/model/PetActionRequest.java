package pet.model;

public class PetActionRequest {
}
