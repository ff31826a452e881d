/*
 * Produces the pieces of a signed payment request: buildSignedQuery and randomNonce both hash
 * through md5Hex, which turns an MD5 digest into lowercase hex, and currentSeconds supplies a
 * whole-second timestamp. Every method is static, and the SecureRandom for nonces is the only
 * shared state.
 */
package shop.pay;

import cn.velmeria.lmkit.utils.Combo2;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

public class SignUtils {
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    // Joins the params as "k=v&", appends the key and returns the upper-case MD5 of it.
    public static String buildSignedQuery(List<Combo2<String, String>> params, String apiKey) {
        StringBuilder builder = new StringBuilder();
        for (Combo2<String, String> param : params) {
            builder.append(param.getV1());
            builder.append('=');
            builder.append(param.getV2());
            builder.append('&');
        }
        // Parameters keep the caller's order and the key follows the last '&', so [(a,1),(b,2)]
        // with key K hashes "a=1&b=2&key=K"; getBytes uses the platform default charset.
        String payload = builder.append("key=").append(apiKey).toString();
        return md5Hex(payload.getBytes()).toUpperCase();
    }

    public static long currentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String randomNonce() {
        byte[] seed = new byte[16];
        NONCE_RANDOM.nextBytes(seed);
        return md5Hex(seed);
    }

    public static final String md5Hex(byte[] data) {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte[] digestBytes = digest.digest();

            char[] digestChars = new char[digestBytes.length * 2];
            int offset = 0;
            for (byte b : digestBytes) {
                // Each digest byte yields two chars, high nibble first, so a 16-byte MD5 gives 32
                // chars and the byte 0xA5 becomes "a5".
                digestChars[offset++] = hex[(b >>> 4) & 15];
                digestChars[offset++] = hex[b & 15];
            }
            return new String(digestChars);
        } catch (Exception e) {
            return null;
        }
    }
}
