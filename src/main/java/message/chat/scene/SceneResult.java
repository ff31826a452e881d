/*
 * Immutable notice of a scene change; the result code is not stored but derived from the scene id.
 */
package message.chat.scene;

/**
 * A chat scene change pushed by the server: the peer's name, the peer, the new scene id and the
 * reason. Scene id 0 is the default scene, so such a notice means the scene was taken away
 * (result code 0) and the reason tells why; any other id means a new scene was set.
 */
public class SceneResult {

    private final String text;
    private final int userId;
    private final int sceneId;
    private final int action;

    public SceneResult(String text, int userId, int sceneId, int action) {
        this.text = text;
        this.userId = userId;
        this.sceneId = sceneId;
        this.action = action;
    }

    /**
     * 0 for scene id 0 and 1 for every other id, negative ones included; for example scene 7 gives
     * 1.
     */
    public int getResultCode() {
        return sceneId == 0 ? 0 : 1;
    }

    public String getText() {
        return text;
    }

    public int getUserId() {
        return userId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getAction() {
        return action;
    }
}
