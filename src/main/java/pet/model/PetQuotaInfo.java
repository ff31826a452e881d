package pet.model;

public class PetQuotaInfo {
}
