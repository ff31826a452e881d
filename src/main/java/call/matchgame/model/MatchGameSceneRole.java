/*
 * Describes one scene role: its role and scene ids plus the URLs of its avatar and of its normal,
 * cry and love images, all set by the constructor and read through getters.
 */
package call.matchgame.model;

public class MatchGameSceneRole {
    private int mRoleId;
    private int mSceneId;
    private String mRoleName;
    private int mUpdDT;
    private String mAvatarUrl;

    private String mRoleNormalUri;
    private String mRoleCryUri;
    private String mRoleLoveUri;
	
    private int mAvatarResId;

    private int mRoleNormalResId;
    private int mRoleCryResId;
    private int mRoleLoveResId;

    /**
     * Arguments map in order: normal, cry and love go to mRoleNormalUri, mRoleCryUri and
     * mRoleLoveUri, which getNormalUrl, getCryUrl and getLoveUrl return.
     */
    public MatchGameSceneRole(int roleId, int sceneId, String avatarUrl, String normal, String cry, String love) {
        mRoleId = roleId;
        mSceneId = sceneId;
        mAvatarUrl = avatarUrl;
        mRoleNormalUri = normal;
        mRoleCryUri = cry;
        mRoleLoveUri = love;
    }


    public String getAvatarUrl() { return mAvatarUrl; }
    public String getNormalUrl() { return mRoleNormalUri; }
    public String getCryUrl() { return mRoleCryUri; }
    public String getLoveUrl() { return mRoleLoveUri; }


    public int getRoleId() {
        return mRoleId;
    }

    public int getSceneId() {
        return mSceneId;
    }

    public int getAvatarResId() {
        return mAvatarResId;
    }


    /**
     * Prints the ids, name, update time and resource-id fields, not the URLs that the getters
     * expose.
     */
    @Override
    public String toString() {
        return "MatchGameSceneRole{" +
                "mRoleId=" + mRoleId +
                ", mSceneId=" + mSceneId +
                ", mRoleName='" + mRoleName + '\'' +
                ", mUpdDT=" + mUpdDT +
                ", mAvatarResId=" + mAvatarResId +
                ", mRoleNormalResId=" + mRoleNormalResId +
                ", mRoleCryResId=" + mRoleCryResId +
                ", mRoleLoveResId=" + mRoleLoveResId +
                '}';
    }
}
