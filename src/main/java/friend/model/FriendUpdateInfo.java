/*
 * Describes one update for a user as a type code and a string value. The user id is fixed at
 * construction, while type and value can be changed.
 */
package friend.model;

public class FriendUpdateInfo {
	/**
	 * The constructor always replaces this 0 default.
	 */
	int type = 0;
	int userId;
	String value;

	public FriendUpdateInfo(int userId, int type, String value) {
		this.userId = userId;
		this.type = type;
		this.value = value;
	}

	public int getUserId() {
		return userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "FriendUpdInfo{" +
				"mUserId=" + userId +
				", mType=" + type +
				", mValue='" + value + '\'' +
				'}';
	}
}
