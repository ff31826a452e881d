/*
 * Copies three string entries out of the raw map once, at construction, so later changes to the
 * map are not seen.
 */
package shop.pay;

import java.util.Map;

/**
 * The map that the Alipay SDK's payV2 returns, read by key.
 */
public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            // A null map leaves all three fields null, and toString then prints null for each.
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
