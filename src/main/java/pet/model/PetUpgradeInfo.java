package pet.model;

public class PetUpgradeInfo {
}
