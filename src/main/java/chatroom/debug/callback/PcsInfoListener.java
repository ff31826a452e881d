/*
 * Callback through which a PCS address, its port and an RTP port arrive.
 */
package chatroom.debug.callback;

public interface PcsInfoListener {
    void onDebugInfo(String ip, int port, int rtpPort);
}
