/*
 * Caches the gift catalogue in t_cfg_gift_bean, one row per gift_id, and converts rows to and from
 * GiftInfo. saveGiftBeans replaces the whole content: inside one submitted task it calls the
 * inherited deleteAll and then inserts each gift. getGiftBeans reads every row back and fills a
 * GiftInfo through its setters. The lower-case names in Columns are the same as the column names
 * in createTable, and both methods depend on that.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 礼物信息表
 */
public class GiftBeanTable extends DataTable {
    private static final String TABLE_NAME = "t_cfg_gift_bean";

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("gift_id", "integer");
        values.put("gift_name", "text");
        values.put("gift_price", "integer");
        values.put("gift_charm", "integer");
        values.put("gift_point", "integer");
        values.put("gift_unit", "text");
        values.put("gift_type_id", "integer");
        values.put("gift_type_name", "text");

        // gift_id is the primary key, so each gift appears at most once.
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(gift_id)");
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
     * 获取礼物信息
     *
     * @return 礼物集合
     */
    public List<GiftInfo> getGiftBeans() {
        return submit(new Callable<List<GiftInfo>>() {
            @Override
            public List<GiftInfo> call() throws Exception {
                List<GiftInfo> giftInfos = new ArrayList<>();
                // The seven-argument query has no selection and no ordering, so all gifts come
                // back in SQLite's row order.
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int giftId = cursor.getInt(cursor.getColumnIndex(Columns.gift_id));
                    String giftName = cursor.getString(cursor.getColumnIndex(Columns.gift_name));
                    int giftPrice = cursor.getInt(cursor.getColumnIndex(Columns.gift_price));
                    int giftCharm = cursor.getInt(cursor.getColumnIndex(Columns.gift_charm));
                    int giftPoint = cursor.getInt(cursor.getColumnIndex(Columns.gift_point));
                    String giftUnit = cursor.getString(cursor.getColumnIndex(Columns.gift_unit));
                    int giftTypeId = cursor.getInt(cursor.getColumnIndex(Columns.gift_type_id));
                    String giftTypeName = cursor.getString(cursor.getColumnIndex(Columns.gift_type_name));
                    // The id goes to the constructor and the rest go through setters: gift_type_id
                    // to setType and gift_type_name to setTypeName. saveGiftBeans reads them back
                    // with getType and getTypeName.
                    GiftInfo info = new GiftInfo(giftId);
                    info.setName(giftName);
                    info.setPrice(giftPrice);
                    info.setCharm(giftCharm);
                    info.setPoint(giftPoint);
                    info.setUnit(giftUnit);
                    info.setType(giftTypeId);
                    info.setTypeName(giftTypeName);
                    giftInfos.add(info);
                }
                cursor.close();
                return giftInfos;
            }
        });
    }

    /**
     * 保存礼物信息
     *
     * @param gifts 礼物集合
     */
    public void saveGiftBeans(final List<GiftInfo> gifts) {
        // A null or empty list returns before the task is submitted. The earlier catalogue is not
        // deleted, so it stays in place.
        if (gifts == null || gifts.isEmpty())
            return;
        submit(new Runnable() {
            @Override
            public void run() {
                // The delete runs in the same task just before the inserts. Gifts missing from the
                // new list are gone afterwards.
                deleteAll();
                for (GiftInfo gift : gifts) {
                    ContentValues values = new ContentValues();
                    values.put(Columns.gift_id, gift.getId());
                    values.put(Columns.gift_name, gift.getName());
                    values.put(Columns.gift_price, gift.getPrice());
                    values.put(Columns.gift_charm, gift.getCharm());
                    values.put(Columns.gift_point, gift.getPoint());
                    values.put(Columns.gift_unit, gift.getUnit());
                    values.put(Columns.gift_type_id, gift.getType());
                    values.put(Columns.gift_type_name, gift.getTypeName());
                    // If the list holds the same id twice, the second insert breaks the primary
                    // key and returns -1, so the first copy is the one kept.
                    mSQLiteDatabase.insert(TABLE_NAME, null, values);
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
         * 礼物名称
         */
        String gift_name = "gift_name";

        /**
         * 价格
         */
        String gift_price = "gift_price";

        /**
         * 魅力值
         */
        String gift_charm = "gift_charm";

        /**
         * 积分
         */
        String gift_point = "gift_point";

        /**
         * 单位
         */
        String gift_unit = "gift_unit";

        /**
         * 礼物类型ID
         */
        String gift_type_id = "gift_type_id";

        /**
         * 礼物类型名称
         */
        String gift_type_name = "gift_type_name";
    }
}
