/*
 * Keeps one profile in a static volatile field, so a profile set on one thread is seen by readers
 * on others.
 */
package login.auth;

/**
 * Holds the profile of the latest third-party sign-in until the login finishes or is reset.
 */
public class CurrentUser {

    private static volatile UserProfile profile;

    public static UserProfile getProfile() {
        return profile;
    }

    public static void setProfile(UserProfile userProfile) {
        profile = userProfile;
    }
}
