/*
 * Payment settings returned when a coin transaction is created. Each channel reads the fields it
 * needs: WeChat uses the partner id and sign key, Huawei uses the merchant and application ids,
 * and Alipay passes the whole object to its signer.
 */
package shop.order;

public class PayConfig {

    /**
     * The key WeixinPayment hands to buildSignedQuery when it signs the WeChat request.
     */
    private String signKey;
    private String appSecret;
    private String appKey;
    private String certPath;
    /**
     * Copied into the WeChat PayReq and into its signed partnerid parameter.
     */
    private String partnerId;
    private String certPassword;
    /**
     * Has a setter but no getter, so nothing in this class exposes it after it is set.
     */
    private String deviceInfo;
    /**
     * Together with merchantId, read by HuaweiPayment to fill both the signed parameter map and
     * the PayReq.
     */
    private String applicationId;
    private String merchantId;

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCertPath() {
        return certPath;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public void setCertPassword(String certPassword) {
        this.certPassword = certPassword;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
