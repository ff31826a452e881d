/*
 * Describes a scene by id plus background and thumbnail URIs, with the theme id inherited from
 * MatchGameSceneBase.
 */
package call.matchgame.model;

public class MatchGameScene extends MatchGameSceneBase {
    private String mSceneName;
    private int mUpdDT;
    private String mBackgroundUri;
    private String mThumbUri;

    private int mBackgroundResId;

    /**
     * Uses the one-argument base constructor, so getThemeId() returns 0 for every scene built
     * through this constructor.
     */
    public MatchGameScene(int sceneId, String bgUrl, String thumbUrl) {
        super(sceneId);
        mBackgroundUri = bgUrl;
        mThumbUri = thumbUrl;
    }

    public String getBackgroundUri() {
        return mBackgroundUri;
    }
    public String getThumbUri() {
        return mThumbUri;
    }

    @Override
    public String toString() {
        return "MatchGameScene{" +
                "mSceneId=" + getSceneId() +
                ", mThemeId=" + getThemeId() +
                ", mSceneName='" + mSceneName + '\'' +
                ", mUpdDT=" + mUpdDT +
                ", mBackgroundResId=" + mBackgroundResId +
                ", mBackgroundResUri=" + mBackgroundUri +
                '}';
    }
}
