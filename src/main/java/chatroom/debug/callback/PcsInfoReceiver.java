/*
 * Turns each onDebugInfo call into a fresh PcsInfo, logs the three values and stores it in
 * PcsDebugManager, replacing any earlier snapshot and its fetched fields.
 */
package chatroom.debug.callback;

import chatroom.core.manager.ChatRoomManager;
import chatroom.debug.model.PcsInfo;

public class PcsInfoReceiver implements PcsInfoListener {
    @Override
    public void onDebugInfo(String ip, int port, int rtpPort) {
        ChatRoomManager.logRoom(""+ip + ""+port+ ""+rtpPort);
        PcsInfo pcsInfo = new PcsInfo();
        pcsInfo.pcsAddress = ip;
        pcsInfo.pcsPort = port;
        pcsInfo.rtpPort = rtpPort;
        PcsDebugManager.setPcsInfo(pcsInfo);
    }
}
