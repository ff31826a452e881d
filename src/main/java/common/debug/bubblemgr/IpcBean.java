/*
 * Mutable set of public setting and state fields. Its toString prints each field on its own line
 * for debug output and converts ip through IpUtil.longToIp.
 */
package common.debug.bubblemgr;

import cn.velmeria.lmkit.utils.IpUtil;

public class IpcBean {
    public int configAlarmType;
    public int alarmType;
    public int alarmInterval;
    public long heartbeatInterval;
    public boolean alarmTypeTest;
    public int recordSourceType;
    public int streamType;
    public boolean binderState;
    public int processId;
    /**
     * Stored as a long and converted to text only when printed; the other fields print as raw
     * numbers or booleans.
     */
    public long ip;
    public int port;
    @Override
    public String toString() {
        return "IpcBean{" +
                "\nConfigAlarmType=" + configAlarmType +
                ", \nAlarmType=" + alarmType +
                ", \nAlarmInterval=" + alarmInterval +
                ", \nHeartbeatInterval=" + heartbeatInterval +
                ", \nAlarmTypeTest=" + alarmTypeTest +
                ", \nRecordSourceType=" + recordSourceType +
                ", \nStreamType=" + streamType +
                ", \nBinderState=" + binderState +
                ", \nProcessId=" + processId +
                ", \nIp=" + IpUtil.longToIp(ip) +
                ", \nPort=" + port +
                '}';
    }
}
