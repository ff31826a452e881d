/*
 * Keeps coin discounts in memory, loading them from the local database table and refreshing them
 * from the server through ConfigApi. parse clears the cache and reloads from the table. When the
 * load flag says the server changed, it compares the stored token with the ConfigKey token and
 * fetches if the stored one is lower. Fetches run on the HTTP thread, and their callbacks swap the
 * list under LOCK and rewrite the table. Readers copy the list under LOCK and test each discount
 * against the current time in seconds.
 */
package common.config;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import api.request.ApiResult;
import api.request.ConfigApi;
import common.model2.CoinsDiscount;
import common.config2.ConfigKey;
import common.config.table.ConfigTableManager;
import common.config.table.ConfigTable;
import database.DbConfig;
import database.config.CoinsDiscountTable;
import database.config.TokenTable;

import java.util.ArrayList;
import java.util.List;

public class CoinsDiscountConfig extends ConfigTable {

    /**
     * Static lock guarding the discounts field. Both swapping in a new list and copying it for
     * readers hold it.
     */
    private static final Object LOCK = new Object();
    private List<CoinsDiscount> discounts = new ArrayList<>();

    @Override
    public int getCount() {
        return discounts.size();
    }

    @Override
    protected void parse(Object load) {
        clearCache();

        boolean isRequesting = refreshFromDb();

        boolean serverUpdated = (Boolean) load;
        // Skips the token check when refreshFromDb has already started a fetch, so each parse
        // starts at most one request. For example, stored token 3 and server token 5 trigger a
        // fetch; once token 5 is saved, a later parse with the same server token does not fetch.
        if (serverUpdated && !isRequesting) {
            int curToken = DatabaseManager.getDataTable(DbConfig.class, TokenTable.class).getToken("t_cfg_coins_discount");
            int serverToken = ConfigKey.getInt(ConfigKey.COINS_DISCOUNT_TOKEN, 0);
            if (curToken < serverToken) {
                requestDiscounts(new ConfigTableManager.CompletionListener<CoinsDiscount>() {
                    @Override
                    public void onCompleted(List<CoinsDiscount> result) {
                        if (result != null) {
                            synchronized (LOCK) {
                                discounts = result;
                            }
                            DatabaseManager.getDataTable(DbConfig.class, CoinsDiscountTable.class).clearCoinsDiscounts();
                            DatabaseManager.getDataTable(DbConfig.class, CoinsDiscountTable.class).saveCoinsDiscounts(result);
                            // The token is saved only after the data and only on success, so a
                            // failed request leaves the old token and is tried again on a later
                            // parse.
                            DatabaseManager.getDataTable(DbConfig.class, TokenTable.class).saveToken("t_cfg_coins_discount", serverToken);
                        }
                    }
                });
            }
        }
    }

    private void clearCache() {
        synchronized (LOCK) {
            discounts.clear();
        }
    }

    /**
     * Returns true when the table returned null and a server fetch was started. An empty list from
     * the table is non-null, so it counts as loaded.
     */
    private boolean refreshFromDb() {
        List<CoinsDiscount> fromDb = DatabaseManager.getDataTable(DbConfig.class, CoinsDiscountTable.class).getCoinsDiscounts();
        synchronized (LOCK) {
            discounts = fromDb != null ? fromDb : new ArrayList<>();
        }
        // The database result is checked rather than the field, which a callback may swap concurrently.
        if (fromDb == null) {
            fetchFromServer();
            return true;
        }

        return false;
    }

    /**
     * Unlike the token-driven path, this saves the list but not the token.
     */
    private void fetchFromServer() {
        requestDiscounts(new ConfigTableManager.CompletionListener<CoinsDiscount>() {
            @Override
            public void onCompleted(List<CoinsDiscount> result) {
                if (result != null) {
                    synchronized (LOCK) {
                        discounts = result;
                    }
                    DatabaseManager.getDataTable(DbConfig.class, CoinsDiscountTable.class).clearCoinsDiscounts();
                    DatabaseManager.getDataTable(DbConfig.class, CoinsDiscountTable.class).saveCoinsDiscounts(result);
                }
            }
        });
    }

    /**
     * The listener runs on the HTTP thread, and only for a non-null, successful result; a failed
     * request calls nothing.
     */
    private void requestDiscounts(ConfigTableManager.CompletionListener<CoinsDiscount> listener) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                ApiResult<List<CoinsDiscount>> ret = ConfigApi.getCoinsDiscountConfig();
                if (listener != null && ret != null && ret.isSuccess()) {
                    listener.onCompleted(ret.getData());
                }
            }
        });
    }

    /**
     * Compares seconds strictly, so a discount is not active at exactly its start or end second.
     * With getAll false, discounts of type 1 are ignored. Works on a copy, so a concurrent swap
     * does not affect the scan.
     */
    public boolean hasActiveDiscount(boolean getAll) {
        long now = System.currentTimeMillis() / 1000;
        List<CoinsDiscount> tempList;
        synchronized (LOCK) {
            tempList = new ArrayList<>(discounts);
        }
        boolean hasDiscount = false;
        for (CoinsDiscount discount : tempList) {
            if (now > discount.getStartTime() && now < discount.getEndTime()) {
                if (getAll) {
                    hasDiscount = true;
                } else {
                    if (discount.getDiscountType() != 1) {
                        hasDiscount = true;
                    }
                }
            }
        }

        return hasDiscount;
    }

    /**
     * Takes the first discount with the id, then applies the same time window and type rule as
     * hasActiveDiscount. Returns null if the id is absent or the rule fails.
     */
    public CoinsDiscount getActiveDiscount(boolean getAll, int id) {
        long now = System.currentTimeMillis() / 1000;
        List<CoinsDiscount> tempList;
        synchronized (LOCK) {
            tempList = new ArrayList<>(discounts);
        }
        CoinsDiscount discount = null;
        for (CoinsDiscount item : tempList) {
            if (item.getId() == id) {
                discount = item;
                break;
            }
        }
        if (discount != null) {
            if (now > discount.getStartTime() && now < discount.getEndTime()) {
                if (getAll) {
                    return discount;
                } else {
                    if (discount.getDiscountType() != 1) {
                        return discount;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Differs from the XML tables here; for this table parse receives a Boolean rather than a
     * parser.
     */
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getTagName() {
        return "t_cfg_coins_discount";
    }
}
