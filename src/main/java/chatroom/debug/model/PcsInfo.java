/*
 * Mutable PCS snapshot; its string fields start non-null and its int fields at zero.
 */
package chatroom.debug.model;

public class PcsInfo {
    public String pcsAddress = "";
    public int pcsPort;
    public int rtpPort;
    public String realPcsIp = "";
    public int realCmdPort;
    public int realRtpPort;
    public String pcmsProxy = "";
    public String rtmpChannel = "";
}
