/*
 * Stores couple messages and announces them. saveAndNotify stores through MessageManager and
 * broadcasts the partner's user id; updateMessageStatus rewrites the status of stored invite
 * cards; sendSystemMessage hands ScoreData to SessionManager. Null input to either sender is
 * ignored.
 */
package couple.relation;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import database.FunctionDb;
import database.group.MessageTable;

import java.util.List;

import message.data.Message2;
import message.data.ScoreData;
import message.data.TipsBoardData;
import message.list.SessionManager;
import message.manager.ChatMessageListManager;
import message.manager.MessageManager;

public class CoupleMessageSender {
    public static void saveAndNotify(Message2 message) {
        if (message == null) {
            return;
        }
        MessageManager.storeMessage(message);
        MessageProxy.sendMessage(40070001, message.getUserId());
    }

    /**
     * The in-memory session is updated only if it exists. Then every stored media type 1200
     * message for that user is rewritten: state 1 gives STATUS_INVITE, any other value, including
     * 0, gives STATUS_NONE; messages without TipsBoardData are skipped.
     */
    public static void updateMessageStatus(int cpId, int state) {
        if (ChatMessageListManager.exists(cpId)) {
            ChatMessageListManager.get(cpId).setCoupleStatus(state);
        }

        MessageTable table = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
        List<Message2> messages = table.loadMediaType1200Messages(cpId);
        for (Message2 message : messages) {
            TipsBoardData tipsBoardData = message.getDataOf(TipsBoardData.class);
            if (tipsBoardData != null) {
                tipsBoardData.setTipsLevel(state == 1 ? CoupleMessageFactory.STATUS_INVITE : CoupleMessageFactory.STATUS_NONE);
                table.saveMessage(message);
            }
        }
    }

    public static void sendSystemMessage(ScoreData data) {
        if (data == null) {
            return;
        }
        SessionManager.onNotifyEvent(data);
    }
}
