/*
 * Wraps the interaction notification table. Records are saved on the common thread. Notifications
 * are either marked browsed with the red-dot flag cleared, on the caller's thread, or deleted for
 * the user in the background. Only clearAllRecords touches the red dot; clearAllRecordsAsync
 * leaves it as it is.
 */
package message.manager;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.prefs.RedDotSettings;
import database.interaction.InteractionNotifyTable;
import message.data.ScoreData;

public class MessageDbManager
{
    /*
    * 保存通知记录
    */
    public static void saveRecord(final ScoreData record)
    {
        // The caller returns before the record is stored.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                InteractionNotifyTable table = DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class);
                table.saveNotify(record);
            }
        });
    }

    /*
    * 将所有通知记录标记为已浏览，并清除通知红点
    * */
    public static void clearAllRecords()
    {
        // Runs synchronously, so the red dot is cleared only after the table update returns.
        InteractionNotifyTable table = DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class);
        table.markAllBrowsed();
        RedDotSettings.setInteractionNotify(false);
    }

    public static void clearAllRecordsAsync()
    {
        Dispatcher.runOnCommonThread(()->clearTable());
    }

    private static void clearTable()
    {
        InteractionNotifyTable table = DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class);
        table.clearUserNotifies();
    }
}
