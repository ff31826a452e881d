package couple.model;

public class CoupleInfo {
}
