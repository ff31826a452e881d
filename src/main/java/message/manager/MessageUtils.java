/*
 * Generates message sequence ids and builds local messages. A counter shared under seqLock is
 * seeded by initSeqId from the sequence table and a settings backup. syncSeqIdFromDb raises it
 * past the highest id in the message tables. generateSeqId advances it, saving each value to
 * settings at once and to the table on the database thread. Local messages get negative ids from a
 * separate countdown kept in settings. Other helpers inject a system message, build a blacklist
 * tip and copy message text.
 */
package message.manager;

import android.content.Context;
import android.text.ClipboardManager;

import api.cpp.response.MessageResponse;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.db.TableMessageSeq;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.model2.OfficialChat;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import database.DbConfig;
import database.FunctionDb;
import database.group.GroupMessageTable;
import database.group.MessageTable;

import java.util.List;

import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TextData;
import message.data.TipsBoardData;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
    /**
     * Last id handed out; it is read and written only under seqLock.
     */
    private static int seqId;
    private final static Object seqLock = new Object();

    /**
     * Counts down from -10000: with nothing saved, the first call returns -10001 and the next
     * returns -10002. Each value is persisted, so ids stay distinct across restarts. Synchronized
     * on the class rather than on seqLock, so it never contends with generateSeqId.
     */
    public synchronized static long nextLocalSeqId() {
        int localSmsId = UserSettings.getLastGenerateSmsId(-10000) - 1;
        UserSettings.setLastGenerateSmsId(localSmsId);
        return localSmsId;
    }

    public static int generateSeqId() {
        synchronized (seqLock) {
            seqId += 1;
            AppLogger.d("initSeqId: generateSeqId = " + seqId);
            final int currentSmsId = seqId;
            // Settings are written before the deferred table update, so a restart before the
            // database write completes still finds the id through initSeqId's comparison.
            AppSettings.setBaseMessageSeqId(currentSmsId);
            // The single database thread runs these saves in the order they were issued.
            Dispatcher.runOnDBSingleThread(() -> {
                saveSeqId(currentSmsId);
            });
            return seqId;
        }
    }

    private static void saveSeqId(int currentSmsId) {
        TableMessageSeq table = DatabaseManager.getDataTable(DbConfig.class, TableMessageSeq.class);
        table.updateMaxSeqId(currentSmsId);
    }

    /**
     * Must run before generateSeqId, or counting starts from 0 and the first id is 1. Takes the
     * larger of the table's maximum and the settings backup; for example, a table value of 120 and
     * a backup of 125 give 125.
     */
    public static void initSeqId() {
        synchronized (seqLock) {
            TableMessageSeq table = DatabaseManager.getDataTable(DbConfig.class, TableMessageSeq.class);
            seqId = table.getMaxSeqId();
            AppLogger.e("initSeqId: messageSeqId read from TableMessageSeq is " + seqId);

            final int baseSeqId = AppSettings.getBaseMessageSeqId();
            if (seqId < baseSeqId) {
                AppLogger.e("initSeqId: sSeqId = " + seqId + " < baseSeqId = " + baseSeqId);
                seqId = baseSeqId;
            }

            // A non-positive value means there is no usable row yet, so one is inserted if needed.
            if (seqId <= 0) {
                table.insertIfneed();
            }
        }
    }

    /**
     * Does nothing on the UI thread, because it queries two tables. It takes the larger maximum of
     * private and group messages, and when that exceeds the counter it jumps one past it. Example:
     * the tables hold 50 and the counter is 40, so seqId becomes 51 and the next generateSeqId
     * returns 52. The new value isn't saved until the next generateSeqId.
     */
    public static void syncSeqIdFromDb() {
        if (Dispatcher.isOnUiThread()) {
            return;
        }
        MessageTable messageTable = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
        if (messageTable != null){
            int realMaxSeqId = messageTable.getMaxSeqId();
            GroupMessageTable groupMessageTable = DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class);
            if (groupMessageTable != null){
                int groupMaxSeqId = groupMessageTable.queryMaxSeqId();
                if (groupMaxSeqId > realMaxSeqId){
                    realMaxSeqId = groupMaxSeqId;
                }
            }
            // The queries run outside the lock; only the compare and set need it.
            synchronized (seqLock) {
                AppLogger.e("initSeqId: realMaxSeqId = " + realMaxSeqId + ", sSeqId = " + seqId);
                if (realMaxSeqId > seqId) {
                    seqId = realMaxSeqId + 1;
                }
            }
        }
    }

    /**
     * Builds per-conversation key strings; for example, user 7 gives "sendMessage_7".
     */
    public static String sendMessageKey(int userId) {
        return "sendMessage_" + userId;
    }

    public static String sendGroupMessageKey(int groupId) {
        return "sendGroupMessage_" + groupId;
    }

    /**
     * Builds a local tip message with a negative local id and a leave time one second after
     * latestLeaveTime, so it sorts after that message.
     */
    public static Message2 createBlackListTip(int senderID, int latestLeaveTime) {
        Message2 message = new Message2();
        message.setUserId(senderID);
        message.setMediaType(8);
        message.setSmsId(nextLocalSeqId());
        message.setIoType(0);
        message.setState(2);
        message.setLeaveTime(latestLeaveTime + 1);
        TipsBoardData tipsBoardData = new TipsBoardData();
        tipsBoardData.setTipsType(9);
        tipsBoardData.setTipsTitle(AppUtils.getContext().getString(R.string.message_in_black_list_remove_tips));
        message.addData(tipsBoardData);
        return message;
    }

    public static void dispatchSystemMessage(OfficialChat officialChat) {
        try {
            JSONObject json = new JSONObject();
            // The fallback time is ten minutes before now, in seconds. If the conversation with id
            // 10002 has messages, one second after the last one in its list is used instead, so
            // the injected message lands at the end.
            long now = System.currentTimeMillis() / 1000 - 600;
            List<Message2> messageList = ChatMessageListManager.getMessages(10002);
            if (!messageList.isEmpty()) {
                now = messageList.get(messageList.size() - 1).getLeaveTime() + 1;
            }
            json.put("_leaveDT", now);
            json.put("_senderID", 10002);
            // Millisecond and nanosecond clocks serve as ids, so each injected message gets fresh
            // values without touching the seq counter.
            json.put("_seqID", System.currentTimeMillis());
            json.put("_senderName",10002);
            json.put("_smsID",System.nanoTime());
            json.put("_smsType",0);
            json.put("_mediaType",11);
            // The official content must be JSON. If it is not, the JSONException is printed and
            // nothing is dispatched.
            JSONObject jsonObject = new JSONObject(officialChat.getContent());
            jsonObject.put("uid", MasterManager.getMasterId());
            json.put("_exInfo",jsonObject);
            json.put("_smsState",0);
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    // Handed to MessageResponse.onRecvMsg with 0 as its first argument, on the
                    // common thread.
                    MessageResponse.onRecvMsg(0,json.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies plain text when present, or otherwise reads a long text from its local file. The
     * toast shows even when the message has neither and nothing was copied.
     */
    public static void copyMessageText(Context context, Message2 message){
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (message.getDataOf(TextData.class) != null){
            cm.setText(message.getDataOf(TextData.class).getText());
        }else if (message.getDataOf(LongTextAttachmentData.class) != null){
            cm.setText(StorageUtil.readText(message.getDataOf(LongTextAttachmentData.class).getLocalPath()));
        }
        AppUtils.showToast(R.string.message_copy_tip);
    }

}
