/*
 * Process-wide registry that maps a type number to a visitor loader and its permission config
 * table: 0 is the user's own visitors and 1 is the current room's visitors. getLoader resets every
 * loader whenever the logged-in user has changed since the last call.
 */
package profile.loader;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.config.ConfigRepository;
import common.config.RoomVisitorPermissionConfig;
import common.config.VisitorPermissionConfig;
import common.config.table.ConfigTableManager;

public class TransactionManager2 {
    /**
     * Both maps use keys 0 and 1 only; any other key gets null from SparseArray.get.
     */
    private final SparseArray<BaseTransactionLoader> transactionLoaders = new SparseArray<>(2);
    private final SparseArray<ConfigRepository> dataSources;

    private int lastMasterId;

    private TransactionManager2() {
        transactionLoaders.put(0, VisitorLoader.getInstance());
        transactionLoaders.put(1, RoomVisitorLoader.getInstance());
        dataSources = new SparseArray<>(2);
        dataSources.put(0, ConfigTableManager.getTable(VisitorPermissionConfig.class));
        dataSources.put(1, ConfigTableManager.getTable(RoomVisitorPermissionConfig.class));
    }

    public static TransactionManager2 getInstance() {
        return Holder.instance;
    }

    public BaseTransactionLoader getLoader(int type) {
        // Loaders hold per-user data, so reset them all when the logged-in user changes
        if (lastMasterId != MasterManager.getMasterId()) {
            for (int i = 0; i < transactionLoaders.size(); i++) {
                transactionLoaders.get(transactionLoaders.keyAt(i)).onReset();
            }
            lastMasterId = MasterManager.getMasterId();
        }
        return transactionLoaders.get(type);
    }


    public ConfigRepository getDataSource(int type) {
        return dataSources.get(type);
    }


    private static class Holder {
        private static final TransactionManager2 instance = new TransactionManager2();
    }

}
