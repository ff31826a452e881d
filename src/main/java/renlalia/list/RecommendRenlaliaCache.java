/*
 * Keeps the recommended user list for loader 5 as a lazily created single instance. It seeds
 * memory from the local table at construction and adds nothing to the base query. On each
 * successful page it stores the cursor and appends the users to memory and to the table, clearing
 * both first on reload.
 */
package renlalia.list;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import database.FunctionDb;
import database.group.RenlaliaTable;

import renlalia.model.Renlalia;

import java.util.ArrayList;
import java.util.List;

public class RecommendRenlaliaCache extends RenlaliaListCache {

    private static final String cacheKey = MasterManager.getMasterId() + "_getRecommendRenlaliaList";
    private static RecommendRenlaliaCache instance = null;

    public static RecommendRenlaliaCache getInstance() {
        if (instance == null) {
            synchronized (RecommendRenlaliaCache.class) {
                if (instance == null) {
                    instance = new RecommendRenlaliaCache();
                }
            }
        }
        return instance;
    }

    private List<Renlalia> wanyous = new ArrayList<>();

    private RecommendRenlaliaCache() {
        RenlaliaTable renlaliaTable = DatabaseManager.getDataTable(FunctionDb.class, RenlaliaTable.class);
        // The table lookup may return null; the list then starts empty, and saveResult skips every
        // table write in the same case.
        if (renlaliaTable != null) {
            wanyous.addAll(renlaliaTable.queryByGenderBefore(getQueryType(), 0));
        }
    }

    @Override
    protected void fillQuery(boolean reload, Query query) {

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
        if (success) {
            // Only the cursor is stored here; ratio is never set by this cache, so it keeps the
            // 0.0 that onLoad sets on reload.
            setCursor(insertDt);
            RenlaliaTable renlaliaTable = DatabaseManager.getDataTable(FunctionDb.class, RenlaliaTable.class);
            // On reload the memory list is cleared and deleteByGender(0) runs on the table before
            // the new page is saved.
            if (reload) {
                wanyous.clear();
                if (renlaliaTable != null) {
                    renlaliaTable.deleteByGender(0);
                }
            }

            wanyous.addAll(list);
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
        return 5;
    }
}
