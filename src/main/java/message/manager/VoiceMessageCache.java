/*
 * Tracks a pending voice message, media type 11, for the current user. saveMessage persists such a
 * message, stamps the urgent message time, sets hasVoice and posts a MessageProxy event.
 * setCachedMessage clears the cache and urgent time, then on a common thread updates the given
 * message's state and reloads the first voice message among pending messages. getCachedMessage
 * lazily loads that same first voice message on the calling thread. hasCachedMessage is true from
 * either the hasVoice flag or a positive urgent time.
 */
package message.manager;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.List;

import common.prefs.UserSettings;
import database.FunctionDb;
import database.group.MessageTable;
import message.data.Message2;

/**
 * 语音消息的缓存
 */
public class VoiceMessageCache {
    /**是否有语音消息*/
    private static boolean hasVoice = false;
    /**缓存的消息*/
    private static Message2 cachedMessage = null;


    /**保留语音消息*/
    public static void saveMessage(Message2 message){
        //如果消息有语音数据（类型11）
        if (message.getMediaType() == 11) {
            //向Message表中插入或更新一条消息记录（如果该消息已存在）
            DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(message);
            //刷新紧急消息时间
            UserSettings.setUrgentMessageTime(message.getLeaveTime());
            // hasVoice is set here and in setCachedMessage's reload; no method in this class sets
            // it back to false.
            hasVoice = true;

            MessageProxy.sendEmptyMessage(40070020);
        }
    }

    /**重置缓存消息并重新加载*/
    public synchronized static void setCachedMessage(final Message2 message) {
        cachedMessage = null;
        // With the urgent time zeroed, hasCachedMessage depends only on hasVoice until another
        // voice message is saved.
        UserSettings.setUrgentMessageTime(0);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // The state update and reload run off the calling thread; until they finish,
                // getCachedMessage sees null and loads from the database itself.
                DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).updateStateBySmsId(message.getSmsId(), 4);
                List<Message2> messages = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).loadPendingMessages(10003);
                // The scan runs under the class lock that getCachedMessage also holds, so a reader
                // sees the value from before or after the scan, not in between.
                synchronized (VoiceMessageCache.class) {
                    cachedMessage = null;
                    for (Message2 message2 : messages) {
                        if (message2.getMediaType() == 11) {
                            hasVoice = true;
                            cachedMessage = message2;
                            break;
                        }
                    }
                }
            }
        });
    }

    /**返回缓存消息*/
    public static Message2 getCachedMessage() {
        synchronized (VoiceMessageCache.class) {
            // Loading happens while holding the class lock, so concurrent callers wait and only
            // one of them scans the database.
            if (cachedMessage == null) {
                //从数据库加载待处理的消息
                for (Message2 message : DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).loadPendingMessages(10003)) {
                    //如果是语音消息
                    if (message.getMediaType() == 11) {
                        cachedMessage = message;
                        break;
                    }
                }
            }
            return cachedMessage;
        }
    }

    /**是否有缓存的语音消息*/
    public static boolean hasCachedMessage() {
        return hasVoice
                || UserSettings.getUrgentMessageTime() > 0;
    }
}
