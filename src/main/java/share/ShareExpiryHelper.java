/*
 * Stores share tokens and their expiry in ShareTokenStore. There is one plain token, plus an open
 * token paired with an open id, and each expiry is converted from seconds to an absolute
 * millisecond time.
 */
package share;

import common.config.ShareTokenStore;

public class ShareExpiryHelper {

    public static void clearAll() {
        clearExpiry();
        clearAllExpiry();
    }

    // the expiry is given in seconds from now
    public static void setExpiry(String secret, long expor) {
        ShareTokenStore.setToken(secret);
        ShareTokenStore.setTokenExpireTime(System.currentTimeMillis() + expor * 1000);
    }

    public static void clearExpiry() {
        // Clearing stores an empty token whose expiry is the current time.
        setExpiry("", 0);
    }

    /**
     * Uses the same conversion: 7200 seconds becomes now plus 7,200,000 ms.
     */
    public static void setExpiry(String secret, String openid, long expir) {
        ShareTokenStore.setOpenToken(secret);
        ShareTokenStore.setOpenId(openid);
        ShareTokenStore.setOpenTokenExpireTime(System.currentTimeMillis() + expir * 1000);
    }

    public static void clearAllExpiry() {
        setExpiry("", "", 0);
    }
}
