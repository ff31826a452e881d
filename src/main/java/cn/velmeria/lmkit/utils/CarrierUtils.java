/*
 * Splits the SIM operator code reported by the telephony service into its first three characters
 * (the MCC) and the rest (the MNC). Both return an empty string when the service or the code is
 * unavailable.
 */
package cn.velmeria.lmkit.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡运营商信息.
 */
public class CarrierUtils {

    private static String operator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /**
     * @return 移动国家码, 取不到时为空串
     */
    public static String getSimMcc(Context context) {
        String operator = operator(context);
        // For an operator code of 12345 the MCC is 123, and getSimMnc below returns 45; a code
        // shorter than three characters gives empty strings for both.
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * @return 移动网络码, 取不到时为空串
     */
    public static String getSimMnc(Context context) {
        String operator = operator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }
}
