/*
 * Holds a user profile (id, level, nickname, avatar, signature, country, gender) as a mutable
 * bean. Its string getters never return null: a null set through a setter is read back as an empty
 * string.
 */
package valbevo.model;

public class UserInfo2 {
    private int userId;
    /**
     * Level, gender and the string fields start at 0 or "", so a freshly built object already
     * reads as an empty profile.
     */
    private int level = 0;
    private String nickname = "";
    private String avatar = "";
    private String signature = "";
    private String country = "";
    private int gender = 0;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNickname() {
        // The null check here and in the other string getters means a caller that passes null to a
        // setter still reads "".
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature == null ? "" : signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCountry() {
        return country == null ? "" : country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
