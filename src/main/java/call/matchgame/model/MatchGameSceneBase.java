/*
 * Holds the scene and theme ids for scene types; the theme id stays 0 unless the two-argument
 * constructor sets it.
 */
package call.matchgame.model;

public class MatchGameSceneBase {
    private int mSceneId;
    private int mThemeId;

    public MatchGameSceneBase(int sceneId) { mSceneId = sceneId; }
    public MatchGameSceneBase(int sceneId, int themeId) {
        this(sceneId);
        mThemeId = themeId;
    }
	
    public int getSceneId() { return mSceneId; }
    public int getThemeId() { return mThemeId; }
}
