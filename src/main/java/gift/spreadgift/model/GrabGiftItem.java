package gift.spreadgift.model;

public class GrabGiftItem {
}
