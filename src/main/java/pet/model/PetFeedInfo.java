package pet.model;

public class PetFeedInfo {
}
