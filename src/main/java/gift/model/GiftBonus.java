package gift.model;

public class GiftBonus {
}
