/*
 * Keeps the in-memory message list of one group, ordered by smsId and then rank. It fills the list
 * from the local database and extends it backwards with older pages from the database or the
 * server. Loads run on Dispatcher's common thread and announce completion through MessageProxy
 * messages that carry groupId. The list is guarded by locking on itself and the deleted-id set by
 * its own lock, while loadedCount, canLoadMore and hasMore are plain fields written from worker
 * threads. The constructor calls reload, so the list fills only after construction returns.
 */
package group.chat;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;

import api.cpp.request.GroupRequest;

import database.FunctionDb;
import database.group.GroupDeletedMessageTable;
import database.group.GroupListTable;
import database.group.GroupMessageTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import message.data.GiftSpreadData;
import message.data.Message2;
import message.data.TeamRankData;
import message.data.TipsBoardData;

public class GroupMessageManager {
    /**
     * Kept in ascending comparator order. Older batches are inserted at index 0, and addMessage
     * appends at the end.
     */
    private final List<TeamRankData> messages = new ArrayList<>();

    /**
     * Ids deleted by the user. insertMessages skips them, and loadFromDatabase refills the set
     * from the deleted-message table.
     */
    private final Set<Long> deletedIds = new HashSet<>();

    /**
     * Count of new messages still to fetch from the server cache. It is capped at 195 by
     * initLoadedCount, lowered by one per inserted message, and sent to getGroupSmsCache.
     */
    private int loadedCount;
    private int groupId;
    /**
     * Decides whether loadOlder asks the server or falls back to the database. insertMessages
     * clears it after a server batch or on reaching the clear point.
     */
    private boolean canLoadMore;
    private boolean hasMore;

    public GroupMessageManager(int groupId) {
        this.groupId = groupId;
        this.canLoadMore = true;
        this.hasMore = true;

        reload();
    }


    /**
     * Orders messages by smsId, then by rank when the smsIds are equal. For example, smsId 10
     * against 12 gives -2, so 10 sorts first.
     */
    private Comparator<TeamRankData> comparator = (o1, o2) -> {
        if (o1.getSmsId() != o2.getSmsId()) {
            return (int) (o1.getSmsId() - o2.getSmsId());
        }

        return o1.getRank() - o2.getRank();
    };

    /**
     * Queues two independent tasks on the common thread, so neither waits for the other's result.
     */
    public void reload() {
        loadMessagesAsync();
        initLoadedCount();
    }

    public List<TeamRankData> getMessages() {
        return messages;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void loadMessagesAsync() {
        Dispatcher.runOnCommonThread(() -> loadFromDatabase());
    }

    private void loadFromDatabase() {
        // The deleted set is replaced before the message list, so insertMessages sees the stored
        // deletions.
        Set<Long> deleted = DatabaseManager.getDataTable(FunctionDb.class, GroupDeletedMessageTable.class)
                .getDeletedMessageIds(groupId);
        synchronized (deletedIds) {
            deletedIds.clear();
            deletedIds.addAll(deleted);
        }

        // Both bounds are at their maximum, so nothing is excluded by id or sequence, and the
        // result is limited to 5 rows.
        List<TeamRankData> list = DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).
                queryMessagesBefore(groupId, Long.MAX_VALUE, Integer.MAX_VALUE, 5);

        Collections.sort(list, comparator);
        synchronized (messages) {
            messages.clear();
            messages.addAll(list);
        }

        // An empty list leaves hasMore true so the user can still ask for history.
        if (messages.isEmpty()) {
            hasMore = true;
        } else {
            long lastClear = DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class)
                    .getLastClearSmsId(groupId);

            // Example: with lastClear 100, an earliest id of 101 gives 100 > 100, which is false,
            // so hasMore is false. An earliest id of 150 gives true.
            hasMore = getEarliestMessageId() - 1 > lastClear;
        }
        MessageProxy.sendMessage(40130030, groupId);
    }

    public void loadOlderAsync() {
        Dispatcher.runOnCommonThread(() -> loadOlder());
    }

    /**
     * There are three paths. If the list is empty or canLoadMore is false, a past clear or a
     * stopped load ends paging, otherwise a connected device requests history from Long.MAX_VALUE.
     * If the list is non-empty, canLoadMore is true and the device is online, the server is asked
     * for messages before the earliest id. Otherwise a page of 20 comes from the database.
     */
    private void loadOlder() {
        if (messages.isEmpty() || !canLoadMore) {
            long clearId = DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class)
                    .getLastClearSmsId(groupId);
            if (clearId > 0 || !canLoadMore) {
                hasMore = false;
                MessageProxy.sendMessage(40130016, groupId);
            } else  {
                if (NetworkHelper.isConnected(AppUtils.getContext())) {
                    GroupRequest.getGroupHistorySms(groupId, Long.MAX_VALUE);
                } else {
                    MessageProxy.sendMessage(40130016, groupId);
                }
            }
        } else if (NetworkHelper.isConnected(AppUtils.getContext()) && canLoadMore) {
            GroupRequest.getGroupHistorySms(groupId, getEarliestMessageId());
        } else {
            int seqId = getEarliestSeq();
            List<TeamRankData> list = DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class)
                    .queryMessagesBefore(groupId, getEarliestMessageId(), seqId, 20);

            Collections.sort(list, comparator);
            // A full page of 20 rows means older history may still remain.
            hasMore = list.size() >= 20;
            synchronized (messages) {
                // The page is sorted on its own and placed before the existing rows.
                messages.addAll(0, list);
            }
            MessageProxy.sendMessage(40130016, groupId, list.size());
        }
    }

    /**
     * Works like the offline branch of loadOlder but with a page size chosen by the caller. A
     * count of 0 leaves hasMore true, because 0 >= 0.
     */
    public void loadLocalMore(final int count) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                int seqId = getEarliestSeq();
                List<TeamRankData> list = DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class)
                        .queryMessagesBefore(groupId, getEarliestMessageId(), seqId, count);

                Collections.sort(list, comparator);
                hasMore = list.size() >= count;
                synchronized (messages) {
                    messages.addAll(0, list);
                }
                MessageProxy.sendMessage(40130059, groupId);
            }
        });
    }

    /**
     * Appends without sorting, so the order holds only when the new message sorts after every held
     * one.
     */
    public void addMessage(TeamRankData message) {
        synchronized (messages) {
            messages.add(message);
        }
    }

    /**
     * @param fromServer 是否是从服务器请求回来的历史记录
     * @return 返回实际保存的记录对象。
     */
    public List<TeamRankData> insertMessages(int groupId, boolean fromServer, List<TeamRankData> list) {
        // The clear point is read for this manager's groupId. The parameter groupId is passed only
        // to decodeMessageContent.
        long clearId = DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class)
                .getLastClearSmsId(this.groupId);

        List<TeamRankData> messages = new ArrayList<>();
        for (TeamRankData message : list) {
            // Deleted ids are skipped without changing canLoadMore or loadedCount.
            if (deletedIds.contains(message.getSmsId())) {
                continue;
            }

            // The loop stops at the first message at or below the clear point and drops all later
            // input. With clearId 500, the input [510, 499, 520] keeps only 510.
            if (message.getSmsId() <= clearId) {
                canLoadMore = false;
                break;
            }

            // Set again for each kept message, so after any kept message from the server
            // canLoadMore is false.
            canLoadMore = !fromServer;
            GroupChatManager.decodeMessageContent(groupId,message);
            TipsBoardData tips = message.getDataOf(TipsBoardData.class);
            // For tips of type 1, the content becomes the sender's name and setTipsCount receives
            // the highlight color value.
            if (tips != null && tips.getTipsType() == 1) {
                tips.setTipsContent(message.getUserName());
                tips.setTipsCount(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
            }
            messages.add(message);
            loadedCount--;
        }

        // Clamps the count at zero when more messages arrive than were counted.
        if (loadedCount < 0) {
            loadedCount = 0;
        }
        // Sorts the kept batch, puts it in front of the list and returns it; the return value
        // holds only the messages that passed the filters.
        Collections.sort(messages, comparator);
        synchronized (this.messages) {
            this.messages.addAll(0, messages);
        }
        return messages;
    }

    /**
     * Puts the messages in front with no sorting or filtering, and resets the pending count.
     */
    public void prependMessages(List<TeamRankData> messages) {
        loadedCount = 0;
        synchronized (this.messages) {
            this.messages.addAll(0, messages);
        }
    }

    /**
     * Example: 12 new messages give loadedCount 7 and a broadcast. 300 new messages give 295,
     * capped at 195. A count of 5 or less changes nothing and sends nothing.
     * GroupManager.dismissGroup(groupId) is called in every case.
     */
    private void initLoadedCount() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                int count = DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class)
                        .getNewSmsCount(groupId);

                if (count > 5) {
                    loadedCount = count - 5;
                    if (loadedCount > 195) {
                        loadedCount = 195;
                    }

                    MessageProxy.sendMessage(40130029, groupId);
                }
                GroupManager.dismissGroup(groupId);
            }
        });
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    /**
     * Runs on the caller's thread. It uses Long.MAX_VALUE as the bound when no held message has a
     * positive smsId.
     */
    public void requestHistory() {
        long id = getEarliestMessageId();
        GroupRequest.getGroupSmsCache(groupId, id, loadedCount);
    }

    public TeamRankData findMessageById(long messageId) {
        synchronized (messages) {
            for (TeamRankData message : messages) {
                if (message.getSmsId() == messageId) {
                    return message;
                }
            }
            return null;
        }
    }

    public TeamRankData findMessageByLocalId(int sendId) {
        synchronized (messages) {
            for (TeamRankData message : messages) {
                if (message.getSeqId() == sendId) {
                    return message;
                }
            }
            return null;
        }
    }

    /**
     * Skips messages of type 1001 and those with smsId 0 or less. For example, ids [0, 30, 25]
     * give 25. It returns Long.MAX_VALUE when nothing qualifies.
     */
    private long getEarliestMessageId() {
        synchronized (messages) {
            long messageId = Long.MAX_VALUE;
            for (Message2 message : messages) {
                if (message.getMsgType() == 1001) {
                    continue;
                }

                if (message.getSmsId() > 0 && message.getSmsId() < messageId) {
                    messageId = message.getSmsId();
                }
            }
            return messageId;
        }
    }

    /**
     * Uses rank, not seqId, as the sequence bound, with the same type and positivity filters. It
     * returns Integer.MAX_VALUE when nothing qualifies.
     */
    private int getEarliestSeq() {
        synchronized (messages) {
            int seqId = Integer.MAX_VALUE;
            for (TeamRankData message : messages) {
                if (message.getMsgType() == 1001) {
                    continue;
                }
                if (message.getRank() > 0 && message.getRank() < seqId) {
                    seqId = message.getRank();
                }
            }
            return seqId;
        }
    }

    public void removeMessage(TeamRankData message) {
        synchronized (messages) {
            // Walks backwards so that removing an element does not shift indices still to be
            // visited. It removes every entry with a matching seqId.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getSeqId() == message.getSeqId()) {
                    messages.remove(i);
                }
            }
            MessageProxy.sendMessage(40070001, groupId);
        }
    }

    /**
     * Changes memory only. The id is recorded even when no held message matches, so later inserts
     * of that id are skipped.
     */
    public void deleteMessage(long messageId) {
        TeamRankData message = findMessageById(messageId);

        synchronized (messages) {
            messages.remove(message);
        }

        synchronized (deletedIds) {
            deletedIds.add(messageId);
        }
        MessageProxy.sendMessage(40130012, groupId);
    }

    /**
     * Empties both in-memory collections and resets loadedCount. It sends the deletion message and
     * then the count message.
     */
    public long clearMessages() {
        long newestSmsId = 0;
        // Returns the smsId of the last element, which is the newest in sorted order.
        if (!messages.isEmpty()) {
            synchronized (messages) {
                newestSmsId = messages.get(messages.size() - 1).getSmsId();
            }
        }

        synchronized (messages) {
            messages.clear();
        }

        synchronized (deletedIds) {
            deletedIds.clear();
        }
        GroupManager.dismissGroup(groupId);

        MessageProxy.sendMessage(40130012, groupId);

        loadedCount = 0;
        MessageProxy.sendMessage(40130029, groupId);
        return newestSmsId;
    }

    /**
     * Marks as done every gift-spread item whose spreadId equals the given smsId.
     */
    public void markReceiptRead(long smsId) {
        synchronized (messages) {
            for (Message2 m : messages) {
                GiftSpreadData data = m.getDataOf(GiftSpreadData.class);
                if (data != null && data.getSpreadId() == smsId) {
                    data.markDone();
                }
            }
        }
    }
}
