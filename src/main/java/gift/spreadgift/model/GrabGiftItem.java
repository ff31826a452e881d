package gift.spreadgift.model;

/**
 * One gift of a grab record as the grab-result response parses it: the gift and how many.
 */
public class GrabGiftItem extends GiftItem {
}
