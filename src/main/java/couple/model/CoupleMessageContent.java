package couple.model;

public class CoupleMessageContent {
}
