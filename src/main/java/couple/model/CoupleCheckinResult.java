package couple.model;

public class CoupleCheckinResult {
}
