/*
 * Immutable pairing of an animation file path with the action id it plays for, both set once at
 * construction.
 */
package message.chat.scene;

/**
 * One animation file of a chat scene and the action id it plays for.
 */
public class ChatSceneFile {

    private final String path;
    private final int action;

    public ChatSceneFile(String path, int action) {
        this.path = path;
        this.action = action;
    }

    public String getPath() {
        return path;
    }

    public int getAction() {
        return action;
    }
}
