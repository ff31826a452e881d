/*
 * Keeps in static memory, under one lock, the rows the message list shows: chat rows keyed by peer
 * id, group rows keyed by group id, at most one call log row and one notice row, plus apply
 * counters and pin settings keyed by row type. reloadAll fills everything from the database; event
 * methods then update single rows, and every change ends with notifyChange so listeners rebuild
 * from getAllItems. The group total in groupSession is recomputed inside the lock whenever a group
 * row or the group apply count changes.
 */
package message.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import call.model.CallLog;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import api.cpp.request.MessageRequest;
import common.config.LevelConfig;
import common.config.table.ConfigTableManager;
import common.ui.UserViewHelper;
import database.FunctionDb;
import database.group.GroupListTable;
import database.group.GroupMessageTable;
import database.group.MemberApplyTable;
import database.group.MessageTable;
import database.interaction.CallLogTable;
import database.interaction.FriendApplyTable;
import database.interaction.InteractionNotifyTable;
import friend.manager.FriendManager2;
import friend.model.FriendApply;
import group.model.GroupRole;
import message.data.Message2;
import message.data.RecommendRoomInfo;
import message.data.ScoreData;
import message.data.TeamRankData;

/**
 * The rows of the message list: one per private chat (the system, room notice and official
 * accounts 10000, 10001 and 10002 get their own row types), one per group, the call log and the
 * interaction notices; plus the unread counters of friend and group applies, the pinned state
 * of rows, and the recommended rooms shown above the list. Rows are built from the database and
 * kept up to date as messages and notices arrive; every change is announced with 40000025.
 */
public class SessionManager {

    /**
     * An unread count that has no row of its own in the list.
     */
    public static class UnreadCounter {
        /**
         * Written only by SessionManager while holding the lock; getUnreadCount reads it without
         * the lock.
         */
        private int unreadCount;

        public int getUnreadCount() {
            return unreadCount;
        }
    }

    /**
     * Guards every static field below; all map and row updates happen while holding it.
     */
    private static final Object lock = new Object();
    /**
     * Chat rows by peer id; ids 10000 to 10002 hold the subclasses chosen in createChatItem.
     */
    private static final SparseArray<ImageItem> chatItems = new SparseArray<>();
    /**
     * Group rows by group id.
     */
    private static final SparseArray<ReferItem> groupItems = new SparseArray<>();
    /**
     * Pin settings by row type, the LoadResult state, filled from preferences by loadSettings.
     */
    private static final SparseArray<LoadResult> settings = new SparseArray<>();
    /**
     * Null while no call is stored, so no call row appears.
     */
    private static CallLogItem callLogItem;
    /**
     * Null while no notice is stored, so no notice row appears.
     */
    private static FriendNoticeItem noticeItem;
    private static final UnreadCounter friendItem = new UnreadCounter();
    private static final UnreadCounter groupApplyItem = new UnreadCounter();
    /**
     * A derived total that only countGroupUnread writes.
     */
    private static final UnreadCounter groupSession = new UnreadCounter();
    /**
     * Null until the first successful cacheGroupList.
     */
    private static List<RecommendRoomInfo> cachedGroupList;

    // ---- loading ----

    /**
     * Rebuilds every row and counter from the database.
     */
    public static void reloadAll() {
        // Pin settings are loaded first so getAllItems has them for the rows built below.
        loadSettings();
        synchronized (lock) {
            CallLogTable callTable = DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class);
            CallLog latestCall = callTable.getLatestCallLog();
            if (latestCall != null) {
                // A call row exists only when at least one call is stored; its count is the
                // table's unread calls.
                callLogItem = new CallLogItem(callTable.getUnreadCount());
                callLogItem.setCallLog(latestCall);
            } else {
                callLogItem = null;
            }
            InteractionNotifyTable notifyTable = DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class);
            ScoreData notice = notifyTable.getLatestNotify();
            // Likewise the notice row exists only with a stored notice, counted by the table's
            // unread notices.
            noticeItem = notice != null ? new FriendNoticeItem(notice, notifyTable.countUnread()) : null;
            friendItem.unreadCount = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).getUnreadCount();
            groupApplyItem.unreadCount = DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).getUnreadCount();
        }
        // Chats and groups are rebuilt after this lock is released; loadSessions ends in
        // reloadSessions, whose notifyChange is the only notice reloadAll sends.
        loadSessions();
    }

    /**
     * Rebuilds the private chat and group rows.
     */
    public static void loadSessions() {
        MessageTable messageTable = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
        // One row per user, of which only the user id is used below.
        List<Message2> latest = messageTable.loadLatestMessagePerUser();
        synchronized (lock) {
            chatItems.clear();
            for (Message2 row : latest) {
                // The per-user query keeps no particular row of each chat, so the row shows the
                // chat's latest message, as refreshItem does.
                Message2 message = messageTable.getLatestMessageByUser(row.getUserId());
                // When a chat's latest message is hidden by MessageFilter, the chat gets no row at
                // all.
                if (MessageFilter.isVisible(message)) {
                    // The count is the table's pending messages for that user, not a running
                    // count.
                    chatItems.put(message.getUserId(), createChatItem(message, messageTable.countPendingMessages(message.getUserId())));
                }
            }
        }
        // Always followed by the group rebuild, which is what notifies listeners.
        reloadSessions();
    }

    /**
     * Rebuilds the group rows, for example after a group message was deleted.
     */
    public static void reloadSessions() {
        List<TeamRankData> latest = DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).queryLastMessagePerGroup();
        synchronized (lock) {
            groupItems.clear();
            for (TeamRankData message : latest) {
                // Each group's count comes from the group list table, not from its message rows.
                groupItems.put(message.getGroupId(), new ReferItem(message, countNewGroupMessages(message.getGroupId())));
            }
            // Recomputed before the lock is released so the total matches the rebuilt rows.
            countGroupUnread();
        }
        notifyChange();
    }

    /**
     * A group's unread count is the count of new messages that GroupManager.addMemberCount keeps
     * for groups not open.
     */
    private static int countNewGroupMessages(int groupId) {
        // Called while holding the lock, so this database read runs inside it.
        return DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).getNewSmsCount(groupId);
    }

    private static ImageItem createChatItem(Message2 message, int count) {
        // For example a message with user 10001 gets a RoomNotifyItem; any id outside 10000 to
        // 10002 gets a plain ImageItem.
        switch (message.getUserId()) {
            case 10000:
                return new SystemMessageItem(message, count);
            case 10001:
                return new RoomNotifyItem(message, count);
            case 10002:
                return new TextItem(message, count);
            default:
                return new ImageItem(message, count);
        }
    }

    // ---- events ----

    /**
     * A private message was received, sent or changed: it becomes its chat's latest message, and
     * an unread received one adds to the chat's count.
     */
    public static void onMessageReceived(Message2 message) {
        // Hidden messages change no row and send no notice.
        if (message == null || !MessageFilter.isVisible(message)) {
            return;
        }
        synchronized (lock) {
            ImageItem item = chatItems.get(message.getUserId());
            // Only io type 1 with state 0 counts as unread; any other message just replaces the
            // one shown.
            boolean unread = message.getIoType() == 1 && message.getState() == 0;
            if (item == null) {
                // A new chat starts at 1 for an unread message and at 0 otherwise.
                chatItems.put(message.getUserId(), createChatItem(message, unread ? 1 : 0));
            } else {
                item.setMessage(message);
                if (unread) {
                    // Raised by one per call with no check for repeats, so the same message passed
                    // twice counts twice.
                    item.increment();
                }
            }
        }
        notifyChange();
    }

    /**
     * A group message was received, sent or changed.
     */
    public static void updateSession(TeamRankData message) {
        if (message == null) {
            return;
        }
        synchronized (lock) {
            // Reread from the group list table on every message rather than incremented.
            int count = countNewGroupMessages(message.getGroupId());
            ReferItem item = groupItems.get(message.getGroupId());
            if (item == null) {
                groupItems.put(message.getGroupId(), new ReferItem(message, count));
            } else {
                item.setMessage(message);
                item.setCount(count);
            }
            // Keeps groupSession in step with the changed row.
            countGroupUnread();
        }
        notifyChange();
    }

    /**
     * A pet or couple notice arrives like any interaction notice.
     */
    public static void updateSession(ScoreData notice) {
        // Replaces the shown notice and counts it exactly as onNotifyEvent does.
        onNotifyEvent(notice);
    }

    /**
     * The call log changed; the row shows the latest call and the missed calls not yet seen.
     */
    public static void onCallEvent(CallLog callLog) {
        synchronized (lock) {
            if (callLogItem == null) {
                // Created with 0 only as a holder; the count is set from the table just below.
                callLogItem = new CallLogItem(0);
            }
            callLogItem.setCallLog(callLog);
            // Taken from the table, so it reflects only calls already stored when this runs.
            callLogItem.setCount(DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).getUnreadCount());
        }
        notifyChange();
    }

    /**
     * Deletes a row of the list together with what it shows.
     */
    public static void onCallEvent(MessageListItem item) {
        synchronized (lock) {
            // Branches are tried in this order, so an item matching several types is handled by
            // the first that fits.
            if (item instanceof CallLogItem) {
                DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).clearCallLogs();
                callLogItem = null;
            } else if (item instanceof NotifyItem) {
                // The whole notice history is cleared, since this row stands for all notices.
                DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class).clearUserNotifies();
                noticeItem = null;
            } else if (item instanceof ReferItem) {
                // For group and chat rows getType is the group or user id, the same key the maps
                // use.
                DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).deleteGroupMessages(item.getType());
                groupItems.remove(item.getType());
                // The group total drops by the removed row's count.
                countGroupUnread();
            } else if (item instanceof ImageItem) {
                // Deletes every stored message with that peer before the row goes.
                DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).deleteByUserId(item.getType());
                chatItems.remove(item.getType());
            }
        }
        notifyChange();
    }

    /**
     * A friend apply arrived.
     */
    public static void onFriendEvent(FriendApply apply) {
        synchronized (lock) {
            // Counted in memory only; the apply itself is not read, and the table's count is taken
            // again only by reloadAll.
            friendItem.unreadCount++;
        }
        notifyChange();
    }

    /**
     * An apply to join one of the user's groups arrived.
     */
    public static void onGroupEvent(GroupRole role) {
        synchronized (lock) {
            // Group applies are part of groupSession, so the total is recomputed.
            groupApplyItem.unreadCount++;
            countGroupUnread();
        }
        notifyChange();
    }

    /**
     * An interaction notice arrived (a friend online, a room opened, a like, a pet fed).
     */
    public static void onNotifyEvent(ScoreData notice) {
        synchronized (lock) {
            if (noticeItem == null) {
                // A new row is built with 1 passed in; an existing row gets the new notice and
                // both its counts raised by one.
                noticeItem = new FriendNoticeItem(notice, 1);
            } else {
                noticeItem.setNotice(notice);
                noticeItem.increment();
                noticeItem.incrementNoticeCount();
            }
        }
        notifyChange();
    }

    // ---- clearing ----

    /**
     * The chat or group was left or its history cleared: its unread count is cleared, and a chat
     * whose messages are gone loses its row.
     */
    public static void clearSession(int id) {
        synchronized (lock) {
            // The id is looked up in both maps, so a group and a chat with the same id are both
            // cleared.
            ReferItem group = groupItems.get(id);
            if (group != null) {
                // Only the in-memory count is zeroed; the group list table keeps its count, which
                // the next updateSession or reloadSessions reads again.
                group.setCount(0);
                countGroupUnread();
            }
            ImageItem chat = chatItems.get(id);
            if (chat != null) {
                Message2 latest = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).getLatestMessageByUser(id);
                if (latest == null) {
                    chatItems.remove(id);
                } else {
                    chat.setMessage(latest);
                    chat.setCount(0);
                }
            }
        }
        notifyChange();
    }

    /**
     * The user left or dismissed the group.
     */
    public static void removeSession(int groupId) {
        synchronized (lock) {
            groupItems.remove(groupId);
            countGroupUnread();
        }
        notifyChange();
    }

    /**
     * The chat's messages were read.
     */
    public static void clearMessageItem(int userId) {
        synchronized (lock) {
            ImageItem item = chatItems.get(userId);
            if (item != null) {
                // Memory only; no stored message state changes here, so a later loadSessions
                // recounts from pending messages.
                item.setCount(0);
            }
        }
        notifyChange();
    }

    /**
     * The chat's latest message may have been deleted: the row shows what is left, or goes.
     */
    public static void refreshItem(int userId) {
        Message2 latest = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).getLatestMessageByUser(userId);
        synchronized (lock) {
            ImageItem item = chatItems.get(userId);
            if (latest == null) {
                chatItems.remove(userId);
            } else if (item == null) {
                // A chat with messages but no row gets one with count 0.
                chatItems.put(userId, createChatItem(latest, 0));
            } else {
                // The count is kept; only the shown message changes.
                item.setMessage(latest);
            }
        }
        notifyChange();
    }

    /**
     * The official account's local messages were cleared.
     */
    public static void clearOfficialEntry() {
        synchronized (lock) {
            // Only the row goes; no messages are deleted here, so a reload shows it again if any
            // 10002 messages remain.
            chatItems.remove(10002);
        }
        notifyChange();
    }

    /**
     * All private chat history was cleared.
     */
    public static void clearAllData() {
        MessageTable table = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
        synchronized (lock) {
            // Messages are deleted only for chats that have a row, so chats hidden by
            // MessageFilter keep theirs; the keys are read before the map is cleared.
            for (int i = 0; i < chatItems.size(); i++) {
                table.deleteByUserId(chatItems.keyAt(i));
            }
            chatItems.clear();
        }
        notifyChange();
    }

    public static void clearCalls() {
        synchronized (lock) {
            // Only the row is dropped; stored calls stay, so the next reloadAll shows the row
            // again if any exist.
            callLogItem = null;
        }
        notifyChange();
    }

    /**
     * The friend applies were seen.
     */
    public static void clearFriendItem() {
        // The table is marked read first, so a later reloadAll also reads 0.
        DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).markAllRead();
        synchronized (lock) {
            friendItem.unreadCount = 0;
        }
        notifyChange();
    }

    /**
     * The group applies were seen or cleared.
     */
    public static void clearOfficialItem() {
        // Same order as the friend applies: table first, then the counter.
        DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).markAllRead();
        synchronized (lock) {
            groupApplyItem.unreadCount = 0;
            // Group applies are part of groupSession, so the total drops with them.
            countGroupUnread();
        }
        notifyChange();
    }

    /**
     * The interaction notices were seen.
     */
    public static void clearNotifyItem() {
        // Marked in the table so a later reloadAll also counts none.
        DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class).markAllBrowsed();
        synchronized (lock) {
            if (noticeItem != null) {
                // Both counts are zeroed, matching onNotifyEvent, which raises both.
                noticeItem.setCount(0);
                noticeItem.setNoticeCount(0);
            }
        }
        notifyChange();
    }

    // ---- reading ----

    /**
     * Every row in display order (pinned rows first, see MessageListItem.compareWith).
     */
    public static List<MessageListItem> getAllItems() {
        List<MessageListItem> items = new ArrayList<>();
        synchronized (lock) {
            for (int i = 0; i < chatItems.size(); i++) {
                items.add(chatItems.valueAt(i));
            }
            for (int i = 0; i < groupItems.size(); i++) {
                items.add(groupItems.valueAt(i));
            }
            if (callLogItem != null) {
                items.add(callLogItem);
            }
            if (noticeItem != null) {
                items.add(noticeItem);
            }
            // Rows with no saved setting get a new LoadResult, so bindInfo never receives null.
            for (MessageListItem item : items) {
                LoadResult setting = settings.get(item.getType());
                item.bindInfo(setting != null ? setting : new LoadResult());
            }
        }
        // Sorted after the lock is released, into a new list per call that callers may change
        // freely.
        Collections.sort(items);
        return items;
    }

    /**
     * Returns the stored row itself, which later events keep changing.
     */
    public static ImageItem getMessageItem(int userId) {
        synchronized (lock) {
            return chatItems.get(userId);
        }
    }

    public static int getMessageCount(int userId) {
        ImageItem item = getMessageItem(userId);
        return item != null ? item.getCount() : 0;
    }

    public static UnreadCounter getFriendItem() {
        // The stored counter itself, so its value follows later events.
        return friendItem;
    }

    /**
     * Unread group messages of groups that are not muted, plus the group applies.
     */
    public static UnreadCounter getGroupSession() {
        // The total countGroupUnread keeps: every group row's count plus the group apply count.
        return groupSession;
    }

    public static int getFriendUnreadCount() {
        return friendItem.getUnreadCount();
    }

    public static int getOfficialUnreadCount() {
        return getMessageCount(10002);
    }

    public static int getSystemUnreadCount() {
        return getMessageCount(10000);
    }

    public static int getNoticeUnreadCount() {
        synchronized (lock) {
            return noticeItem != null ? noticeItem.getCount() : 0;
        }
    }

    /**
     * Unread messages in chats with friends.
     */
    public static int getGreetUnreadCount() {
        return countChatUnread(true);
    }

    /**
     * Unread messages in chats with people who are not friends.
     */
    public static int getStrangerUnreadCount() {
        return countChatUnread(false);
    }

    private static int countChatUnread(boolean friends) {
        int count = 0;
        synchronized (lock) {
            for (int i = 0; i < chatItems.size(); i++) {
                int userId = chatItems.keyAt(i);
                // The system, room notice and official chats count toward neither total.
                if (userId == 10000 || userId == 10001 || userId == 10002) {
                    continue;
                }
                // Every other chat lands on exactly one side; for example 3 unread with a friend
                // and 2 with a stranger give 3 and 2.
                if (FriendManager2.isNormalFriend(userId) == friends) {
                    count += chatItems.valueAt(i).getCount();
                }
            }
        }
        return count;
    }

    private static void countGroupUnread() {
        // Callers must hold the lock, as all of them here do; for example 2 applies with group
        // counts 3 and 0 give 5.
        int count = groupApplyItem.unreadCount;
        for (int i = 0; i < groupItems.size(); i++) {
            count += groupItems.valueAt(i).getCount();
        }
        groupSession.unreadCount = count;
    }

    // ---- pinned rows ----

    /**
     * Saves whether the row of the given type (the result's state) is pinned (flag) and since
     * when (time).
     */
    public static void saveSessionSetting(LoadResult result) {
        synchronized (lock) {
            // Memory keeps unpinned results too, with flag false; preferences keep only pinned
            // rows, keyed by row type with the pin time as value. No change notice is sent, so the
            // list shows the new state at its next getAllItems.
            settings.put(result.getState(), result);
        }
        SharedPreferences.Editor editor = getSettingsPrefs().edit();
        if (result.isFlag()) {
            editor.putLong(String.valueOf(result.getState()), result.getTime());
        } else {
            editor.remove(String.valueOf(result.getState()));
        }
        // apply writes the preferences in the background.
        editor.apply();
    }

    private static void loadSettings() {
        SharedPreferences prefs = getSettingsPrefs();
        synchronized (lock) {
            settings.clear();
            // Every stored key is taken as a pinned row type and must be a number, as
            // saveSessionSetting writes it.
            for (String key : prefs.getAll().keySet()) {
                LoadResult result = new LoadResult();
                result.setState(Integer.parseInt(key));
                result.setFlag(true);
                result.setTime(prefs.getLong(key, 0));
                settings.put(result.getState(), result);
            }
        }
    }

    private static SharedPreferences getSettingsPrefs() {
        // One file per logged-in user, so pins of one account never show for another; reloadAll
        // reloads them after a switch.
        return AppUtils.getContext().getSharedPreferences("session_top_" + MasterManager.getMasterId(), Context.MODE_PRIVATE);
    }

    // ---- recommended rooms ----

    /**
     * Asks the server for the rooms recommended to the user (list type 1), by gender and level;
     * the answer arrives in cacheGroupList.
     */
    public static void loadUserCard() {
        UserViewHelper.queryUserInfo(MasterManager.getMasterId(), SessionManager::requestRecommendRooms);
    }

    private static void requestRecommendRooms(UserCard userCard, UserHonor userHonor) {
        // Both parts of the user's info are needed; if either is missing, no request is made and
        // the cached list stays as it was.
        if (userCard == null || userHonor == null) {
            return;
        }
        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        // The level comes from the online minutes through the level table; without the table,
        // level 1 is sent.
        int level = levelConfig != null ? levelConfig.getLevelForExp(userHonor.getOnlineMinutes()) : 1;
        MessageRequest.getRecomRoomList(userCard.getUserId(), userCard.getGenderType(), level, 1);
    }

    public static void cacheGroupList(int resultCode, int version, int count, List<RecommendRoomInfo> rooms) {
        // Only result code 0 with a list replaces the cache; version and count are not used.
        if (resultCode != 0 || rooms == null) {
            return;
        }
        synchronized (lock) {
            // Stored as given and handed out as is by getCachedGroupList.
            cachedGroupList = rooms;
        }
        // Sent only when the cache was replaced, apart from the list change notice.
        MessageProxy.sendMessage(40070017);
    }

    public static List<RecommendRoomInfo> getCachedGroupList() {
        synchronized (lock) {
            return cachedGroupList;
        }
    }

    /**
     * Tells the server that the user greeted the listed recommended people.
     */
    public static void uploadJsonInfo(JSONArray users) {
        UserCard card = common.util.UserCardManager.getMasterCard();
        // Without the master card an empty name and gender 0 are sent, and the request still goes
        // out.
        MessageRequest.sayHello(card != null ? card.getUserName() : "", card != null ? card.getGenderType() : 0, users);
    }

    private static void notifyChange() {
        // Every caller sends this after releasing the lock.
        MessageProxy.sendEmptyMessage(40000025);
    }
}
