package pet.model;

public class GiftQuery {
}
