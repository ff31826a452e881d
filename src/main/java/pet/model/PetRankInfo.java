package pet.model;

public class PetRankInfo {
}
