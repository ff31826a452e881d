package pet.model;

public class PetTaskInfo {
}
