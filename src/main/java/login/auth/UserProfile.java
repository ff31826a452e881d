/*
 * Token and nickname are fixed at construction; gender and avatar URL are filled in later through
 * setters.
 */
package login.auth;

/**
 * The profile a third-party sign-in returned: the open id as token, nickname, gender (1 male,
 * 2 female, 0 unknown) and avatar.
 */
public class UserProfile {

    private final String token;
    private final String nickname;
    /**
     * Stays 0, unknown, until setGender is called.
     */
    private int gender;
    /**
     * Null until setAvatarUrl is called.
     */
    private String avatarUrl;

    public UserProfile(String token, String nickname) {
        this.token = token;
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
