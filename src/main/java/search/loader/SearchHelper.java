/*
 * Keeps the search history in a static in-memory cache backed by SearchHistoryTable, and offers a
 * local friend search. Every history database access runs on Dispatcher's DB single thread. Those
 * tasks update the cache under its lock and then post a MessageProxy message, so listeners reread
 * it through getHistory. searchFriends works only on FriendManager2's sorted friend list, and the
 * two record methods forward to LogTraceHelper.
 */
package search.loader;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.text.TextHelper;

import common.util.LogTraceHelper;
import common.util.UserCardManager;

import database.FunctionDb;
import database.group.SearchHistoryTable;

import friend.manager.FriendManager2;

import search.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper {
    /**
     * Shared by the DB thread and callers; every access is synchronized on the list itself.
     */
    private static final List<SearchHistory> historyCache = new ArrayList<>();

    public static void saveHistory(final String keyword) {
        if (TextUtils.isEmpty(keyword)) return;

        Dispatcher.runOnDBSingleThread(() -> insertHistory(keyword));
    }

    private static void insertHistory(String keyword) {
        SearchHistoryTable table = DatabaseManager.getDataTable(FunctionDb.class, SearchHistoryTable.class);
        if (table != null) {
            table.addSearchWord(keyword);
            // loadHistory queues the refresh as a new task on the same single thread, so it runs
            // after this insert finishes.
            loadHistory();
        }
    }

    public static void loadHistory() {
        Dispatcher.runOnDBSingleThread(SearchHelper::refreshHistoryCache);
    }

    private static void refreshHistoryCache() {
        SearchHistoryTable table = DatabaseManager.getDataTable(FunctionDb.class, SearchHistoryTable.class);
        if (table != null) {
            List<SearchHistory> list = table.getSearchWords();
            synchronized (historyCache) {
                historyCache.clear();
                historyCache.addAll(list);
                MessageProxy.sendMessage(40330008);
            }
        }
    }

    public static List<SearchHistory> getHistory() {
        synchronized (historyCache) {
            // Returns a copy so callers can iterate without holding the lock. The elements are the
            // cached instances themselves, which removeHistory relies on.
            return new ArrayList<>(historyCache);
        }
    }

    public static void clearHistory() {
        Dispatcher.runOnDBSingleThread(SearchHelper::deleteAllHistory);
    }

    private static void deleteAllHistory() {
        SearchHistoryTable table = DatabaseManager.getDataTable(FunctionDb.class, SearchHistoryTable.class);
        if (table != null) {
            table.deleteAll();
            synchronized (historyCache) {
                historyCache.clear();
            }
            MessageProxy.sendMessage(40330008);
        }
    }

    public static void removeHistory(SearchHistory item) {
        synchronized (historyCache) {
            // SearchHistory does not override equals, so remove matches only the same instance,
            // such as one taken from getHistory. The cache changes here before the database task
            // runs.
            historyCache.remove(item);
        }

        String keyword = item.getKeyword();
        Dispatcher.runOnDBSingleThread(() -> deleteHistoryEntry(keyword, item));
    }

    private static void deleteHistoryEntry(String keyword, SearchHistory item) {
        SearchHistoryTable table = DatabaseManager.getDataTable(FunctionDb.class, SearchHistoryTable.class);
        if (table != null) {
            table.removeSearchWord(keyword);
            synchronized (historyCache) {
                historyCache.remove(item);
            }
            MessageProxy.sendMessage(40330008);
        }
    }

    public static List<Friend> searchFriends(String keyword) {
        List<Friend> result = new ArrayList<>();
        List<Friend> friends = FriendManager2.getFriendListSorted();

        if (TextHelper.isNumeric(keyword)) {
            try {
                // If parsing fails, for example on a digit string beyond int range such as
                // 3000000000, the exception is printed and only the name match below runs.
                int num = Integer.parseInt(keyword);
                for (Friend f : friends) {
                    if (num == f.getUserId()) {
                        result.add(f);
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        for (Friend f : friends) {
            // Matches when either the name from UserCardManager or the friend's own user name
            // contains the keyword. A friend already added by id is added again if a name matches
            // too.
            if (UserCardManager.getUserName(f.getUserId()).contains(keyword)
                    || f.getUserName().contains(keyword)) {
                result.add(f);
            }
        }

        return result;
    }

    public static void deleteRecord(int searchType) {
        LogTraceHelper.logTraceClick(searchType);
    }

    public static void saveRecord(int searchType, String str) {
        LogTraceHelper.logSearchClick(searchType, str);
    }
}
