/*
 * Keeps the rookie user list for loader 4 as a lazily created single instance. A threshold in
 * minutes is computed from the level configured as the rookie level. It is used once to seed
 * memory from the local table and again on every load as the request's threshold. Successful pages
 * update the cursor and are appended to memory and to the table, with memory cleared on reload.
 */
package renlalia.list;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.Defaults;
import common.config2.ConfigKey;
import common.config.table.ConfigTableManager;
import common.config.LevelConfig;

import database.FunctionDb;
import database.group.RenlaliaTable;

import renlalia.model.Renlalia;

import java.util.ArrayList;
import java.util.List;

public class RookieRenlaliaCache extends RenlaliaListCache {

    private static final String cacheKey = MasterManager.getMasterId() + "_getRookieRenlaliaList";
    private static RookieRenlaliaCache instance = null;

    public static RookieRenlaliaCache getInstance() {
        if (instance == null) {
            synchronized (RookieRenlaliaCache.class) {
                if (instance == null) {
                    instance = new RookieRenlaliaCache();
                }
            }
        }
        return instance;
    }

    private List<Renlalia> wanyous = new ArrayList<>();

    private RookieRenlaliaCache() {
        // Takes the required hours of the configured rookie level, with Defaults.Limits.initial as
        // the fallback level, turns them into minutes and truncates: 1.5 hours gives 90 and 0.99
        // hours gives 59.
        long threshold = (long) (ConfigTableManager.getTable(LevelConfig.class).getLevelByNumber(ConfigKey.getInt(ConfigKey.ROOKIE_LEVEL, Defaults.Limits.initial))
                .getRequiredHours() * 60.0F);
        RenlaliaTable renlaliaTable = DatabaseManager.getDataTable(FunctionDb.class, RenlaliaTable.class);
        if (renlaliaTable != null) {
            wanyous.addAll(renlaliaTable.queryByGenderGradeBefore(getQueryType(), threshold, 0));
        }
    }

    @Override
    protected void fillQuery(boolean reload, Query query) {
        // Recomputed on every load rather than kept from the constructor, so each request uses
        // whatever level the configuration returns at load time.
        query.threshold = (long) (ConfigTableManager.getTable(LevelConfig.class).getLevelByNumber(ConfigKey.getInt(ConfigKey.ROOKIE_LEVEL, Defaults.Limits.initial))
                .getRequiredHours() * 60.0F);
    }

    @Override
    public List<Renlalia> getWanyous() {
        return wanyous;
    }

    @Override
    public Renlalia getLast() {
        if (!wanyous.isEmpty()) {
            return wanyous.get(wanyous.size() - 1);
        }
        return null;
    }

    @Override
    public void saveResult(boolean reload, boolean success, List<Renlalia> list, long insertDt, double lastDistance) {
        // A null list is ignored like a failure. On reload only memory is cleared, with no table
        // rows deleted, and ratio is never set, so it stays at onLoad's reset value.
        if (success && list != null) {
            setCursor(insertDt);
            if (reload) {
                wanyous.clear();
            }

            wanyous.addAll(list);
            RenlaliaTable renlaliaTable = DatabaseManager.getDataTable(FunctionDb.class, RenlaliaTable.class);
            if (renlaliaTable != null) {
                renlaliaTable.saveUsers(list);
            }
        }
    }

    @Override
    public String getTransactionKey() {
        return cacheKey;
    }

    @Override
    public void onReset() {
        wanyous.clear();
    }

    @Override
    public int getLoaderId() {
        return 4;
    }
    
}
