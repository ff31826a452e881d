// Stand-in for the Huawei HMS pay SDK (com.huawei.hms ... pay): payment is not rebuilt (HMSAgent.Pay answers unpaid).
package com.huawei.hms.support.api.pay;

/**
 * Has no fields in this stub, unlike the HMS class, which carries the result of the payment.
 */
public class PayResultInfo {
}
