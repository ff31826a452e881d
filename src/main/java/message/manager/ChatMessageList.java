/*
 * Keeps one conversation's messages in memory, fills them from MessageTable on background threads
 * and edits them in place through the public methods. The constructor calls refresh, so the list
 * starts empty and fills only when loadLatest runs on the common thread. loadMore then puts older
 * pages in front, using the seq id and leave time of the earliest loaded message as its cursor.
 * Most methods lock on the messages list itself. Changes are announced through MessageProxy with
 * code 40070021 after loads and 40070001 after edits, and edited tips or adoption data is written
 * back by storing the whole message's JSON in the "data" column by seq id.
 */
package message.manager;

import android.content.ContentValues;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import couple.relation.CoupleMessageFactory;
import database.FunctionDb;
import database.group.MessageTable;
import message.data.Message2;
import message.data.PetAdoptionData;
import message.data.TipsBoardData;

/**
 * 单会话消息管理类 - 持有单个 chatId 的消息列表
 */
public class ChatMessageList {
    /**
     * The chatId is passed to every table query and notification, and it is set only in the
     * constructor.
     */
    private int chatId;
    private final List<Message2> messages = new ArrayList<>();
    /**
     * These form the paging cursor: the seq id and leave time of element 0, which the code treats
     * as the oldest message. A query that returns nothing leaves them at their previous values.
     */
    private int earliestMsgId;
    private int earliestMsgTime;
    /**
     * True when the last query filled its whole page (10 in loadLatest, 20 in loadMore). If
     * exactly a full page of rows remained, it still reads true, and the next loadMore returns
     * nothing and sets it false.
     */
    private boolean hasMore;

    public ChatMessageList(int chatId) {
        this.chatId = chatId;
        refresh();
    }

    /**
     * 刷新消息列表
     */
    public void refresh() {
        loadLatestAsync();
    }

    /**
     * 获取消息列表
     */
    public List<Message2> getMessages() {
        // Returns the backing list, not a copy, so the caller sees later loads and edits; the
        // returned object is also the lock the methods here synchronize on.
        return messages;
    }

    /**
     * 是否还有更多历史消息
     */
    public boolean hasMore() {
        return hasMore;
    }

    //region 消息加载

    /**
     * 从数据库加载最新10条消息（异步，完成后发送通知）
     */
    public void loadLatestAsync() {
        // Returns at once; the result arrives as the 40070021 notification with true as its last
        // argument.
        Dispatcher.runOnCommonThread(() -> loadLatest());

    }

    private void loadLatest() {
        // The database query runs while the lock is held, so other locked methods on this list
        // wait until the new page is in place.
        synchronized (messages) {
            // Loads up to 10 rows with a zero cursor; element 0 of the result becomes the paging
            // cursor.
            List<Message2> loaded = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).loadMessagesBefore(chatId, 0, 0L, 10);
            hasMore = loaded.size() == 10;
            if (loaded.size() > 0) {
                earliestMsgId = loaded.get(0).getSeqId();
                earliestMsgTime = loaded.get(0).getLeaveTime();
            }

            // Clear then addAll replaces everything in memory, including pages fetched by loadMore
            // and messages added or edited since.
            messages.clear();
            messages.addAll(loaded);
            MessageProxy.sendMessage(40070021, chatId, true);
        }
    }

    /**
     * 加载更多历史消息（异步）
     */
    public void loadMore() {
        // With nothing loaded there is no cursor, so the first page is fetched instead.
        if (messages.isEmpty()) {
            loadLatestAsync();
        } else {
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    // Requests 20 rows older than the cursor; the query and the hasMore and cursor
                    // updates run before the lock is taken.
                    List<Message2> loaded = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).loadMessagesBefore(chatId, earliestMsgId, earliestMsgTime, 20);
                    hasMore = loaded.size() == 20;
                    if (loaded.size() > 0) {
                        earliestMsgId = loaded.get(0).getSeqId();
                        earliestMsgTime = loaded.get(0).getLeaveTime();
                    }

                    synchronized (messages) {
                        // 去掉与已有消息头部重复的历史消息
                        List<Message2> repeats = new ArrayList<>();
                        // Walks the loaded page from its newest end and compares each entry with
                        // the head of the current list. The inner loop scans only the leading
                        // messages whose leave time equals the candidate's and matches them on sms
                        // id. The outer loop stops at the first candidate that is not found, so
                        // only an overlapping tail is removed. Example: the head holds A and B at
                        // time 100, and loaded ends with C at 99 then B at 100; B matches after
                        // skipping A, then C meets A's time 100, stops, and is kept.
                        for (int i = loaded.size() - 1; i >= 0; --i) {
                            Message2 loadedMsg = loaded.get(i);
                            boolean exists = false;
                            for (Message2 oldMsg : messages) {
                                if (oldMsg.getLeaveTime() == loadedMsg.getLeaveTime()) {
                                    if (oldMsg.getSmsId() == loadedMsg.getSmsId()) {
                                        exists = true;
                                        repeats.add(loadedMsg);
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (!exists) {
                                break;
                            }
                        }

                        loaded.removeAll(repeats);
                        // Inserting the trimmed page at index 0 keeps the list oldest-first.
                        messages.addAll(0, loaded);
                    }
                    // Sends the count actually prepended, after trimming, with false as the last
                    // argument; a zero count is still sent.
                    MessageProxy.sendMessage(40070021, chatId, loaded.size(), false);
                }
            });
        }
    }
    //endregion

    //region 消息增删改

    /**
     * 添加消息到末尾（新消息）
     */
    public void addMessage(Message2 message) {
        synchronized (messages) {
            // Sends no notification, unlike replaceMessage and removeMessage.
            messages.add(message);
        }
    }

    /**
     * 插入消息到头部（历史消息）
     */
    public void prependMessage(Message2 message) {
        synchronized (messages) {
            // Inserts at index 0 without notifying and without moving the paging cursor.
            messages.add(0, message);
        }
    }

    /**
     * 根据消息ID查找消息
     */
    public Message2 getMessageById(long smsId) {
        synchronized (messages) {
            // Linear scan that returns the first match by sms id, or null.
            for (Message2 msg : messages) {
                if (msg.getSmsId() == smsId) {
                    return msg;
                }
            }
            return null;
        }
    }

    /**
     * 根据消息seq查找消息
     */
    public Message2 getMessageBySeq(int seq) {
        synchronized (messages) {
            for (Message2 msg : messages) {
                if (msg.getSeqId() == seq) {
                    return msg;
                }
            }
            return null;
        }
    }

    /**
     * 替换指定ID的消息
     */
    public void replaceMessage(long oldSmsId, Message2 newMessage) {
        synchronized (messages) {
            // Every entry with the old sms id is replaced, not only the first, and the
            // notification below is sent even when nothing matched.
            for (int i = 0; i < messages.size(); ++i) {
                if (messages.get(i).getSmsId() == oldSmsId) {
                    messages.set(i, newMessage);
                }
            }
            MessageProxy.sendMessage(40070001, chatId);
        }
    }

    /**
     * 移除指定消息
     */
    public void removeMessage(Message2 message) {
        synchronized (messages) {
            for (Iterator<Message2> it = messages.iterator(); it.hasNext(); ) {
                Message2 msg = it.next();
                // Matches with equals and removes every equal entry; the notification is sent even
                // if nothing was removed.
                if (msg.equals(message)) {
                    it.remove();
                }
            }
            MessageProxy.sendMessage(40070001, chatId);
        }
    }

    /**
     * 清空消息
     */
    public void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    /**
     * 设置最近一条类型为1013的消息的extra值
     */
    public void setExtraValue(int msgSeqId, int extraValue) {
        if (messages == null) return;
        // Scans from the newest end for type 1013 messages. One that lacks TipsBoardData is
        // skipped and the scan goes on to older ones; only the first one that has it is updated.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getMediaType() == 1013) {
                final Message2 message = messages.get(i);
                TipsBoardData tipsData = message.getDataOf(TipsBoardData.class);
                if (tipsData != null) {
                    tipsData.setTipsLevel(extraValue);
                    MessageProxy.sendMessage(40070001, chatId);
                    // The JSON is built on the calling thread before the handoff, so the
                    // background write stores the data as it is at this point.
                    final ContentValues values = new ContentValues();
                    values.put("data", message.toJsonData());
                    // This write runs on the common thread, while updateAttachment and
                    // setCoupleStatus queue theirs on the DB single thread.
                    Dispatcher.runOnCommonThread(() -> writeMessageDataSingle(message, values));
                    return;
                }
            }
        }
    }

    private static void writeMessageDataSingle(Message2 message, ContentValues values) {
        DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).updateBySeqId(message.getSeqId(), values);
    }

    /**
     * 更新附件状态
     * 使用 runOnDBSingleThread 写库
     */
    public void updateAttachment(int adoptionId, int status) {
        synchronized (messages) {
            // Updates only the newest type 1004 message whose pet id equals adoptionId and whose
            // pet type is still -2, then stops. Messages already changed from -2 are left alone,
            // and the notification and write happen only when a match is found.
            for (int i = messages.size() - 1; i >= 0; --i) {
                if (messages.get(i).getMediaType() == 1004) {
                    Message2 message = messages.get(i);
                    PetAdoptionData petData = message.getDataOf(PetAdoptionData.class);
                    if (petData != null && petData.getPetId() == adoptionId && petData.getPetType() == -2) {
                        petData.setPetType(status);
                        MessageProxy.sendMessage(40070001, chatId);
                        ContentValues values = new ContentValues();
                        values.put("data", message.toJsonData());
                        Dispatcher.runOnDBSingleThread(() -> writeMessageDataDb(message, values));
                        break;
                    }
                }
            }
        }
    }

    private static void writeMessageDataDb(Message2 message, ContentValues values) {
        MessageTable table = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
        // A null table skips the write silently, and the in-memory change stays.
        if (table != null) {
            table.updateBySeqId(message.getSeqId(), values);
        }
    }

    /**
     * 设置CP状态
     * 使用 runOnDBSingleThread 写库
     */
    public void setCoupleStatus(int dbStatus) {
        synchronized (messages) {
            // Unlike updateAttachment, this loop does not break, so every type 1200 message that
            // has TipsBoardData is set: dbStatus 1 gives STATUS_INVITE, and any other value gives
            // STATUS_NONE. One write is queued per message, and a single notification follows even
            // if nothing matched.
            for (int i = messages.size() - 1; i >= 0; --i) {
                if (messages.get(i).getMediaType() == 1200) {
                    Message2 message = messages.get(i);
                    TipsBoardData tipsData = message.getDataOf(TipsBoardData.class);
                    if (tipsData != null) {
                        tipsData.setTipsLevel(dbStatus == 1 ?
                                CoupleMessageFactory.STATUS_INVITE : CoupleMessageFactory.STATUS_NONE);
                        ContentValues values = new ContentValues();
                        values.put("data", message.toJsonData());
                        Dispatcher.runOnDBSingleThread(() -> writeMessageData(message, values));
                    }
                }
            }
            MessageProxy.sendMessage(40070001, chatId);
        }
    }

    private static void writeMessageData(Message2 message, ContentValues values) {
        MessageTable table = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
        if (table != null) {
            table.updateBySeqId(message.getSeqId(), values);
        }
    }

    /**
     * 标记好友申请成功
     */
    public void markFriendApplySuccess() {
        synchronized (messages) {
            // Fetched once before the loop; each save runs synchronously on the caller's thread
            // while the lock is held.
            MessageTable table = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
            for (Message2 message : messages) {
                if (message.getMediaType() == 8) {
                    TipsBoardData tipsData = message.getDataOf(TipsBoardData.class);
                    // Only type 8 messages with tips type 17 change: the title becomes the
                    // localized success string, the content is emptied, and the whole message is
                    // saved with saveMessage instead of a data-column update.
                    if (tipsData != null && tipsData.getTipsType() == 17) {
                        tipsData.setTipsTitle(AppUtils.getContext().getString(R.string.message_friend_apply_success));
                        tipsData.setTipsContent("");
                        if (table != null) {
                            table.saveMessage(message);
                        }
                    }
                }
            }
            MessageProxy.sendMessage(40070001, chatId);
        }
    }
    //endregion
}
