/*
 * Handles privilege-related content in one received message: medal data triggers a badge notice,
 * and type-11 messages with PrivilegeInfo entries have them saved through PrivilegeManager.
 * Returns true only when privileges were saved.
 */
package message.manager;

import java.util.ArrayList;
import java.util.List;

import common.util.BadgeManager;
import message.data.MedalRecvData;
import message.data.Message2;
import privilege.event.PrivilegeManager;
import privilege.model.PrivilegeInfo;

/**
 * 私信特权助手类（消息接收者）
 */
public class MessagePrivilegeHelper {
    public static boolean sendPrivilegeMessage(Message2 message) {
        // Medal data takes precedence: such a message returns false even if it also carries
        // privileges.
        if (message.hasData(MedalRecvData.class)) {
            BadgeManager.onMedalNotice();
            return false;
        }
        //类型11：特权信息
        if (message.getMsgType() == 11 && message.hasData(PrivilegeInfo.class)) {
            List<PrivilegeInfo> infos = new ArrayList<>();
            infos.addAll(message.getDataListOf(PrivilegeInfo.class));
            PrivilegeManager.savePrivileges(infos);
            return true;
        }
        return false;
    }
}
