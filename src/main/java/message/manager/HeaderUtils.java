/*
 * Supplies the scene id for a private message request header, read from ChatSceneManager on each
 * call.
 */
package message.manager;

/**
 * Values for the header of a private message request.
 */
public class HeaderUtils {

    /**
     * The chat scene id sent with a message: the scene chosen with the current chat peer, 0 when
     * none has been chosen.
     */
    public static int generateHeaderId() {
        int sceneId = ChatSceneManager.getSceneStatus();
        // Any negative status, such as -1, is sent as 0. Zero and positive ids pass through
        // unchanged.
        return sceneId < 0 ? 0 : sceneId;
    }
}
