package pet.model;

public class PetNoticeInfo {
}
