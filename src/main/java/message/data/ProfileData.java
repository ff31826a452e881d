/*
 * Holds user profile values (name, level, avatar address, bio, region, gender, two times,
 * nickname, badge, score and rank) as plain properties; the base class receives 24. Unlike its
 * sibling classes it does no serializing: toJson returns null and fromJson ignores its input.
 */
package message.data;

public class ProfileData extends AbstractMessageData {
	private String userName;
	private int level;
	private String avatarUrl;
	private String bio;
	private String region;
	private int gender;
	private long lastLoginTime;
	private String nickname;
	private long updateTime;
	private String badge;
	private int score;
	private int rank;

	public ProfileData() {
		super(24);
	}

	/**
	 * The parameter name differs from the field, but the value is stored as the user name.
	 */
	public void setUserName(String messageIndex) {
		this.userName = messageIndex;
	}

	public String getUserName() {
		return userName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getBio() {
		return bio;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Returns null rather than an empty string, so callers that use the result must check for
	 * null.
	 */
	@Override
	public String toJson() {
		return null;
	}

	/**
	 * Leaves every field as it was, so values arrive only through the setters.
	 */
	@Override
	public void fromJson(String json) {

	}
}
