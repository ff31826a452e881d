/*
 * Builds the text to sign and signs it. signHuaweiPay turns a parameter map into a sorted text,
 * signAlipayOrder passes the server's order string through, and both end in sign. sign decodes the
 * key and returns a Base64 signature with no line breaks. Every failure gives an empty string
 * instead of an exception.
 */
package shop.sign;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import shop.order.OrderItem;
import shop.order.PayConfig;

/**
 * Signs payment requests with the merchant key of the pay configuration (a Base64 PKCS#8 RSA key,
 * SHA256withRSA). A missing or unusable key gives an empty signature, which the payment service
 * refuses.
 */
public class PaySigner {
    private static final String ALGORITHM = "SHA256WithRSA";

    /**
     * Huawei pay signs its parameters as "key=value" pairs sorted by key and joined with '&',
     * leaving out empty values.
     */
    public static String signHuaweiPay(Map<String, Object> params, PayConfig config) {
        StringBuilder content = new StringBuilder();
        // TreeMap sorts keys in natural String order, so the result does not depend on the
        // caller's map order. Example: {b=2, a=1, c=""} gives a=1&b=2.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            // The text of a non-null value is tested too, so a value whose string form is empty is
            // skipped just like null.
            if (entry.getValue() == null || TextUtils.isEmpty(String.valueOf(entry.getValue()))) {
                continue;
            }
            // '&' goes only between pairs, never before the first or after the last.
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sign(content.toString(), config);
    }

    /** Alipay signs the order string that the server created for the order. */
    public static String signAlipayOrder(int userId, OrderItem order, String orderString, PayConfig config) {
        // Only the order string and the key enter the signature.
        return sign(orderString, config);
    }

    private static String sign(String content, PayConfig config) {
        // Checked before any key work: a missing config, key or content gives the empty signature.
        if (config == null || TextUtils.isEmpty(config.getSignKey()) || content == null) {
            return "";
        }
        try {
            byte[] keyBytes = Base64.decode(config.getSignKey(), Base64.DEFAULT);
            // The decoded bytes must form an unencrypted PKCS#8 RSA private key; anything else
            // throws and is caught below.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the signature on one line so it can sit inside a request string.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Bad Base64, a bad key and a signing failure all give the same empty string as a
            // missing key.
            return "";
        }
    }
}
