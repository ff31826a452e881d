/*
 * Holds a token, an expiry time and a type, fixed at construction and read directly through public
 * final fields.
 */
package login.account;

/**
 * A verification code request: the number it went to, when it was sent, and the request type it
 * is kept under.
 */
public class AccountRecord {

    public final String token;
    public final long expiryTime;
    public final int type;

    public AccountRecord(String token, long expiryTime, int type) {
        this.token = token;
        this.expiryTime = expiryTime;
        this.type = type;
    }
}
