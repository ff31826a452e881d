package pet.model;

public class PetDetailInfo {
}
