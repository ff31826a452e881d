// Stand-in for the Huawei HMS pay SDK (com.huawei.hms ... pay): payment is not rebuilt (HMSAgent.Pay answers unpaid).
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public String urlVer;
    public String url;
    public int sdkChannel;
    public String sign;
    public String merchantName;
    public String serviceCatalog;
    public String extReserved;
}
