package shop.pay;

public class AlipayResult {
}
