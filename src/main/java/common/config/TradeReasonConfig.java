/*
 * Keeps trade reasons as an id-to-name map that is filled from a local database table and
 * refreshed over the network. parse takes a Boolean refresh flag. It empties the map and loads the
 * stored rows, and when there are none it starts a network fetch. With rows present and refresh
 * set, it fetches again only when the ConfigKey token is newer than the token saved for this
 * table. Network replies arrive on the HTTP thread through requestReasons, which is why map writes
 * go through LOCK.
 */
package common.config;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.config2.ConfigKey;
import common.config.table.ConfigTable;
import common.config.table.ConfigTableManager;
import common.model2.IdNameEntry;

import api.request.ApiResult;
import api.request.ConfigApi;

import database.DbConfig;
import database.config.TokenTable;
import database.config.TradeReasonTable;

import java.util.List;

public class TradeReasonConfig extends ConfigTable {

    private final SparseArray<String> reasons;
    /**
     * The lock is static, so one lock is shared across all instances of this class.
     */
    private static Object LOCK = new Object();

    public TradeReasonConfig() {
        reasons = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    protected void parse(Object data) {
        clearCache();
        boolean isLoadFromDatabase = loadFromDatabase();
        // The flag must be a non-null Boolean, because unboxing null throws.
        boolean isRefresh = (boolean) data;
        if (isRefresh && !isLoadFromDatabase) {
            int currentToken = DatabaseManager.getDataTable(DbConfig.class, TokenTable.class).getToken("t_cfg_trade_reason");
            final int latestToken = ConfigKey.getInt(ConfigKey.TRADE_REASON_CONFIG_TOKEN, 0);
            // For example, a saved token of 3 and a latest token of 5 trigger a fetch, and
            // saveReasons then records 5, so the next refresh skips until the latest token rises
            // again.
            if (latestToken > currentToken) {
                requestReasons(list -> saveReasons(latestToken, list));
            }
        }
    }

    private void saveReasons(int token, List<IdNameEntry> list) {
        // An empty or failed reply leaves both the map and the database as they were.
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (LOCK) {
            reasons.clear();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                IdNameEntry entry = list.get(i);
                reasons.put(entry.getId(), entry.getName());
            }
        }
        // The database rows and the saved token are replaced outside the lock, after the map is
        // filled.
        DatabaseManager.getDataTable(DbConfig.class, TradeReasonTable.class).clearReasons();
        DatabaseManager.getDataTable(DbConfig.class, TradeReasonTable.class).saveReasons(list);
        DatabaseManager.getDataTable(DbConfig.class, TokenTable.class).saveToken("t_cfg_trade_reason", token);
    }


    private void clearCache() {
        synchronized (LOCK) {
            reasons.clear();
        }
    }

    // Returns true when nothing was cached locally and a network fetch was started instead.
    private boolean loadFromDatabase() {
        List<IdNameEntry> gifts = DatabaseManager.getDataTable(DbConfig.class, TradeReasonTable.class).loadReasons();
        if (gifts != null) {
            synchronized (LOCK) {
                for (IdNameEntry gift : gifts) {
                    reasons.put(gift.getId(), gift.getName());
                }
            }
        }
        if (reasons == null || reasons.size() == 0) {
            fetchFromNetwork();
            return true;
        }
        return false;
    }

    /**
     * Unlike saveReasons, this path writes no token, so the saved token keeps its old value and a
     * later refresh with a higher latest token fetches again.
     */
    private void fetchFromNetwork() {
        requestReasons(new ConfigTableManager.CompletionListener<IdNameEntry>() {
            @Override
            public void onCompleted(List<IdNameEntry> gifts) {
                if (gifts == null || gifts.isEmpty()) {
                    return;
                }
                synchronized (LOCK) {
                    reasons.clear();
                    for (IdNameEntry gift : gifts) {
                        reasons.put(gift.getId(), gift.getName());
                    }
                }
                DatabaseManager.getDataTable(DbConfig.class, TradeReasonTable.class).clearReasons();
                DatabaseManager.getDataTable(DbConfig.class, TradeReasonTable.class).saveReasons(gifts);
            }
        });
    }

    private void requestReasons(ConfigTableManager.CompletionListener<IdNameEntry> listener) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                ApiResult<List<IdNameEntry>> result = ConfigApi.getEventList();
                // The listener runs on the HTTP thread, and only for a non-null, successful
                // result.
                if (listener != null && result != null && result.isSuccess()) {
                    listener.onCompleted(result.getData());
                }
            }
        });
    }

    /**
     * An id that is not in the map returns a fixed placeholder string rather than null.
     */
    public String getReason(int id) {
        if (reasons.get(id) == null) {
            return "未知";
        }
        return reasons.get(id);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getTagName() {
        return "t_cfg_trade_reason";
    }
}
