/*
 * Stores the recipes for combined gifts. Each row says that group gift_id needs need_gift_count of
 * gift need_gift_id. saveGiftGenerators clears the table with the inherited deleteAll and then
 * writes one row per GiftCount of every GiftGroup. getGiftGenerators collects the rows back into
 * one GiftGroup per gift_id. Both run inside tasks passed to the inherited submit.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DataUtils;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.GiftCount;
import gift.model.GiftGroup;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 组合礼物配置信息表
 */
public class GiftGeneratorTable extends DataTable {
    private static final String TABLE_NAME = "t_cfg_gift_generator";

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("gift_id", "integer");
        values.put("need_gift_id", "integer");
        values.put("need_gift_count", "integer");
        // The two-column key lets one group list many needed gifts, but each needed gift only once
        // per group.
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(gift_id,need_gift_id)");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Upgrading to version 21 builds the same table as a fresh install.
     */
    @Override
    public void upgradeTableToV21(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * 获取组合礼物信息
     *
     * @return 组合礼物
     */
    public List<GiftGroup> getGiftGenerators() {
        return submit(new Callable<List<GiftGroup>>() {
            @Override
            public List<GiftGroup> call() throws Exception {
                // Keying by group id gathers every row of a group into one GiftGroup, whatever
                // order the rows come back in.
                SparseArray<GiftGroup> giftGroups = new SparseArray<>();
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int groupId = cursor.getInt(cursor.getColumnIndex(Columns.gift_id));
                    int needGiftId = cursor.getInt(cursor.getColumnIndex(Columns.need_gift_id));
                    int needGiftCount = cursor.getInt(cursor.getColumnIndex(Columns.need_gift_count));
                    // Example: rows (10,1,2), (10,3,1) and (11,1,5) give group 10 with counts 1→2
                    // and 3→1, and group 11 with 1→5.
                    GiftGroup group = giftGroups.get(groupId);
                    if (group == null) {
                        group = new GiftGroup(groupId);
                        giftGroups.put(groupId, group);
                    }
                    group.addCount(needGiftId, needGiftCount);
                }
                cursor.close();
                return DataUtils.valueListAtSparseArray(giftGroups);
            }
        });
    }

    /**
     * 保存组合礼物信息
     *
     * @param groups 组合礼物集合
     */
    public void saveGiftGenerators(final List<GiftGroup> groups) {
        // A null or empty list submits nothing, and the stored recipes are kept.
        if (groups == null || groups.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                // Clearing first means groups left out of the new list are gone once the task
                // finishes.
                deleteAll();
                for (GiftGroup group : groups) {
                    // A group with no counts writes no rows, so getGiftGenerators will not return
                    // it.
                    for (GiftCount count : group.getCounts()) {
                        ContentValues values = new ContentValues();
                        values.put(Columns.gift_id, group.getGroupId());
                        values.put(Columns.need_gift_id, count.getGiftId());
                        values.put(Columns.need_gift_count, count.getCount());
                        // A needed gift listed twice in one group breaks the composite key. insert
                        // returns -1 and the first count is kept.
                        mSQLiteDatabase.insert(TABLE_NAME, null, values);
                    }
                }
            }
        });
    }

    /**
     * 表字段
     */
    public interface Columns {
        /**
         * 礼物ID
         */
        String gift_id = "gift_id";

        /**
         * 需要礼物ID
         */
        String need_gift_id = "need_gift_id";

        /**
         * 需要礼物数量
         */
        String need_gift_count = "need_gift_count";
    }
}
