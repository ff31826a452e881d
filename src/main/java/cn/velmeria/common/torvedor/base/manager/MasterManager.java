/*
 * Keeps the signed-in account as one static Master shared by the whole process. It reads the
 * account's display name through UserCardManager2 and moves the record to and from the common
 * database's master table. resetMaster swaps in a fresh empty Master, and setUserOnline records a
 * flag and announces the change by broadcast.
 */
package cn.velmeria.common.torvedor.base.manager;

import android.content.Intent;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableMaster;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.PackageHelper;

public class MasterManager {
    public final static String CONST_EXTRA_APP_PACKAGE_NAME = "from_app_package";

    public final static String CONST_FUNC_USER_ONLINE = "isUserOnline";

    /**
     * Replaced, not cleared, by resetMaster, so references taken earlier from getMaster keep the
     * old account's data.
     */
    private static Master sMaster = new Master();

    private static boolean sIsOnline;

    private MasterManager() {
    }

    public static Master getMaster() {
        return sMaster;
    }

    public static int getMasterId() {
        return sMaster.getUserId();
    }

    public static String getMasterName() {
        // Returns an empty string when no card is found, for example when UserCardManager2 has no
        // delegate set.
        if (UserCardManager2.getUserCard(sMaster.getUserId()) == null) {
            return "";
        }

        return UserCardManager2.getUserCard(sMaster.getUserId()).getUserName();
    }

    public static boolean isNormal() {
        // A fresh Master has user id 0, so this is false until an id above zero is loaded or set.
        return sMaster.getUserId() > 0;
    }

    public static boolean isMaster(int uid) {
        return uid == sMaster.getUserId();
    }

    public static String getSessionId() {
        return sMaster.getSessionId();
    }

    public static void saveMaster() {
        DatabaseManager.getDataTable(DbCommon.class, TableMaster.class).saveMaster(sMaster);
    }

    public static void updateSid() {
        DatabaseManager.getDataTable(DbCommon.class, TableMaster.class).syncMasterSessionId(sMaster);
    }

    public static void loadMaster() {
        // Fills the current sMaster object, so calling this before resetMaster loses whatever it
        // loaded.
        DatabaseManager.getDataTable(DbCommon.class, TableMaster.class).loadMaster(sMaster);
    }

    public static void resetMaster() {
        sMaster = new Master();
    }

    public static boolean isUserOnline() {
        return sIsOnline;
    }

    public  static void setUserOnline(boolean online){
        // The flag is set before sending, so a receiver that calls isUserOnline sees the new
        // value.
        sIsOnline=online;
        Intent intent=new Intent("ACTION_USER_ONLINE_CHANGED");
        // Lets receivers tell which app sent the broadcast.
        intent.putExtra(CONST_EXTRA_APP_PACKAGE_NAME, PackageHelper.getPackageName(AppUtils.getContext()));
        AppUtils.getContext().sendBroadcast(intent);
    }

}
