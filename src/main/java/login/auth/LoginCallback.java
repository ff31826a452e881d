/*
 * Callback for the three possible outcomes of a sign-in attempt.
 */
package login.auth;

/**
 * Outcome of a third-party sign-in: the open id on success, or a cancel or failure.
 */
public interface LoginCallback {
    void onSuccess(String openId);

    void onCancel();

    void onFailure();
}
