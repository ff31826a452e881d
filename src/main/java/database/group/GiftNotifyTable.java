/*
 * Records gift notifications in a local SQLite table and tracks which ones have had their
 * animation played. saveNotify and saveShownNotify write rows matched on the flag and timestamp
 * columns through upsertNotify, so the two calls can arrive in either order. loadRecentNotifies
 * pages back through history twenty rows at a time, and loadPendingNotifies returns the rows whose
 * animation has not been marked. markAllAnimated and trimOldNotifies maintain the table, and the
 * upgrade hooks add columns over successive schema versions. All data work goes through the
 * inherited submit and mSQLiteDatabase.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.GiftCount;
import gift.model.GiftItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GiftNotifyTable extends DataTable {

    private static final String TABLE_NAME = "table_gift_notify";

    private static final String ID = "user_id";
    private static final String NAME = "user_name";
    private static final String GIFT_ID = "gift_id";
    private static final String GIFT_COUNT = "gift_count";
    private static final String TIMESTAMP = "reach_dt";
    private static final String PLAY_ANIM = "play_anim";
    /**
     * INDEX names the flag column, which together with the timestamp identifies a notify row for
     * upsertNotify.
     */
    private static final String INDEX = "flag";
    /**
     * GIFT_TYPE maps to the product_id column, which the loaders pass to setGiftId; the gift_id
     * column instead holds the id that goes to addCount.
     */
    private static final String GIFT_TYPE = "product_id";
    private static final String ORDER_MODULE = "give_module";
    private static final String GIFT_RANK = "product_cnt";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(ID, "integer");
        values.put(NAME, "text");
        values.put(GIFT_ID, "integer");
        values.put(GIFT_COUNT, "integer");
        values.put(ORDER_MODULE, "tinyint");
        values.put(TIMESTAMP, "integer");
        values.put(PLAY_ANIM, "tinyint");
        values.put(GIFT_TYPE, "integer");
        values.put(INDEX, "integer");
        values.put(GIFT_RANK, "integer");
        // No key clause is passed, so the table has no primary key and repeated inserts add
        // duplicate rows. upsertNotify does its own matching on flag and timestamp.
        DatabaseUtil.createTable(db, TABLE_NAME, values, "");
    }

    /**
     * Returns up to 20 notifies, newest first. A non-zero lastTimestampOfOld keeps only rows
     * strictly older than it, so passing the oldest timestamp of the last page fetches the next
     * page; 0 adds no timestamp condition and starts from the newest row.
     */
    public List<GiftItem> loadRecentNotifies(final long lastTimestampOfOld) {

        return submit(new Callable<List<GiftItem>>() {
            @Override
            public List<GiftItem> call() throws Exception {
                return query();
            }

            public List<GiftItem> query() {

                List<GiftItem> items = new ArrayList<>(0);
                String selection = lastTimestampOfOld != 0 ? TIMESTAMP + "<" + lastTimestampOfOld : "";
                // The limit of 20 applies before the skip below, so a page can hold fewer items:
                // if 3 of the 20 rows have both ids at 0, the list has 17.
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, selection, null, null, null, TIMESTAMP + " desc",
                        "20");
                while (cursor.moveToNext()) {

                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                    int giftId = cursor.getInt(cursor.getColumnIndexOrThrow(GIFT_ID));
                    int giftCount = cursor.getInt(cursor.getColumnIndexOrThrow(GIFT_COUNT));
                    long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP));
                    int selected = cursor.getInt(cursor.getColumnIndexOrThrow(PLAY_ANIM));
                    int giftType = cursor.getInt(cursor.getColumnIndex(GIFT_TYPE));
                    int orderModule = cursor.getInt(cursor.getColumnIndex(ORDER_MODULE));
                    int giftRank = cursor.getInt(cursor.getColumnIndex(GIFT_RANK));

                    // Rows with both product_id and gift_id at 0 are left out of the result.
                    if (giftType == 0 && giftId == 0)
                        continue;

                    GiftItem item = new GiftItem(id, name, timestamp);
                    item.setOrder(orderModule);
                    item.setGiftId(giftType);
                    item.setRank(giftRank);
                    item.setSelected(selected == 1);
                    // A count entry is added only when both the gift id and the count are
                    // non-zero; otherwise the item carries no counts.
                    if (giftId != 0 && giftCount != 0)
                        item.addCount(giftId, giftCount);

                    items.add(item);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return items;
            }
        });

    }

    /**
     * Returns every row whose animation flag is null or 0, unordered and unlimited. Rows inserted
     * by saveNotify's single-row branch do not write play_anim, so they appear here until
     * saveShownNotify or markAllAnimated sets it to 1.
     */
    public List<GiftItem> loadPendingNotifies() {

        return submit(new Callable<List<GiftItem>>() {
            @Override
            public List<GiftItem> call() throws Exception {
                return query();
            }

            public List<GiftItem> query() {

                List<GiftItem> items = new ArrayList<>(0);
                // Both null and 0 count as pending, because createTable declares play_anim without
                // a default while the v11 alter adds it with default 0.
                String selection = PLAY_ANIM + " is null or " + PLAY_ANIM + " = 0";
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, selection, null, null, null, null);
                while (cursor.moveToNext()) {

                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                    int giftId = cursor.getInt(cursor.getColumnIndexOrThrow(GIFT_ID));
                    int giftCount = cursor.getInt(cursor.getColumnIndexOrThrow(GIFT_COUNT));
                    long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP));
                    int selected = cursor.getInt(cursor.getColumnIndexOrThrow(PLAY_ANIM));
                    int giftType = cursor.getInt(cursor.getColumnIndex(GIFT_TYPE));
                    int orderModule = cursor.getInt(cursor.getColumnIndex(ORDER_MODULE));
                    int giftRank = cursor.getInt(cursor.getColumnIndex(GIFT_RANK));

                    if (giftType == 0 && giftId == 0)
                        continue;

                    GiftItem item = new GiftItem(id, name, timestamp);
                    item.setGiftId(giftType);
                    item.setRank(giftRank);
                    item.setOrder(orderModule);

                    item.setSelected(selected == 1);
                    if (giftId != 0 && giftCount != 0)
                        item.addCount(giftId, giftCount);

                    items.add(item);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return items;
            }
        });

    }

    /**
     * Ignores null. When the item has no product id of its own but does have counts, each count
     * becomes its own row, inserted already marked as animated. Otherwise one row is upserted on
     * flag and timestamp without touching gift_id, gift_count or play_anim.
     */
    public void saveNotify(final GiftItem item) {

        if (item == null)
            return;

        submit(new Runnable() {
            @Override
            public void run() {

                // Example: an item whose getGiftId is 0 and which has three counts inserts three
                // rows that share id, title, timestamp and flag.
                if (item.getGiftId() == 0 && !item.getCounts().isEmpty()) {
                    for (GiftCount gift : item.getCounts()) {
                        ContentValues values = new ContentValues();
                        values.put(ID, item.getId());
                        values.put(NAME, item.getTitle());
                        values.put(TIMESTAMP, item.getTimestamp());
                        values.put(GIFT_TYPE, item.getGiftId());
                        values.put(INDEX, item.getIndex());

                        values.put(GIFT_ID, gift.getGiftId());
                        values.put(GIFT_COUNT, gift.getCount());
                        // These per-count rows are stored as animated, so loadPendingNotifies
                        // never returns them.
                        values.put(PLAY_ANIM, 1);
                        values.put(ORDER_MODULE, item.getOrder());
                        values.put(GIFT_RANK, item.getRank());
                        // This is a plain insert, so saving the same item again adds another set
                        // of rows.
                        mSQLiteDatabase.insert(TABLE_NAME, null, values);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put(ID, item.getId());
                    values.put(NAME, item.getTitle());
                    values.put(TIMESTAMP, item.getTimestamp());
                    values.put(GIFT_TYPE, item.getGiftId());
                    values.put(ORDER_MODULE, item.getOrder());
                    values.put(INDEX, item.getIndex());
                    values.put(GIFT_RANK, item.getRank());
                    // play_anim is not among these values, so an update keeps whatever
                    // saveShownNotify already set, and a fresh insert starts out pending.
                    upsertNotify(item.getIndex(), item.getTimestamp(), values);
                }
            }
        });

    }

    /**
     * Writes values to the row that matches flag and timestamp, and inserts when none exists; a
     * flag of 0 or less always inserts. Example: flag 5 at timestamp 1000 inserts the first time,
     * and every later call with the same pair updates that row.
     */
    private void upsertNotify(final int flag, final long timestamp, final ContentValues values) {

        AppLogger.i("debugtag", "saveGiftNotify db version =  " + mSQLiteDatabase.getVersion());

        submit(new Runnable() {
            @Override
            public void run() {
                if (flag > 0) {
                    String selection = INDEX + " = ? and " + TIMESTAMP + " = ?";
                    String[] selectionArgs = new String[] { String.valueOf(flag), String.valueOf(timestamp) };
                    // The count query decides between update and insert. If several rows match,
                    // the update changes all of them.
                    Cursor cursor = mSQLiteDatabase.rawQuery("select count(*) from " + getTableName() + " where "
                            + selection, selectionArgs);

                    int rowCount = 0;
                    if (cursor.moveToNext()) {
                        rowCount = cursor.getInt(0);
                    }

                    cursor.close();

                    if (rowCount > 0) {
                        mSQLiteDatabase.update(TABLE_NAME, values, selection, selectionArgs);
                    } else {
                        mSQLiteDatabase.insert(TABLE_NAME, null, values);
                    }
                } else {
                    mSQLiteDatabase.insert(TABLE_NAME, null, values);
                }
            }
        });
    }

    /**
     * Marks the notify identified by index and timestamp as animated and ignores index 0 or below.
     * If saveNotify has not stored that row yet, a stub with only flag, timestamp and play_anim is
     * inserted, and the later saveNotify updates it in place while play_anim stays 1.
     */
    public void saveShownNotify(int index, long timestamp) {

        if (index <= 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(INDEX, index);
        values.put(TIMESTAMP, timestamp);
        values.put(PLAY_ANIM, 1);
        upsertNotify(index, timestamp, values);
    }

    /**
     * Sets play_anim to 1 on every row, after which loadPendingNotifies returns an empty list
     * until new unmarked rows arrive.
     */
    public void markAllAnimated() {

        submit(new Runnable() {

            @Override
            public void run() {

                ContentValues values = new ContentValues();
                values.put(PLAY_ANIM, 1);
                mSQLiteDatabase.update(getTableName(), values, null, null);
            }
        });
    }

    // keeps the newest 100 notifies and drops everything older
    public void trimOldNotifies() {

        // The last row of this newest-first, limit-100 query is the 100th newest, or the oldest
        // row when there are fewer, and rows with a smaller timestamp are deleted. Example: 150
        // rows with distinct timestamps lose their 50 oldest. All rows that share the cutoff
        // timestamp stay, so more than 100 can remain.
        String queryToLast = "select * from " + getTableName() + " order by " + TIMESTAMP + " desc" + " limit 100";

        submit(new Runnable() {
            @Override
            public void run() {

                Cursor cursor = mSQLiteDatabase.rawQuery(queryToLast, null);
                // An empty table has no last row, so nothing is deleted.
                if (cursor.moveToLast()) {
                    int timestamp = cursor.getInt(cursor.getColumnIndexOrThrow("reach_dt"));
                    String whereClause = TIMESTAMP + " < ?";
                    mSQLiteDatabase.delete(getTableName(), whereClause, new String[] { String.valueOf(timestamp) });
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Runs the base class's v5 step, then creates this table.
     */
    @Override
    public void upgradeTableToV5(SQLiteDatabase db) {
        super.upgradeTableToV5(db);
        createTable(db);
    }

    /**
     * Adds play_anim with default 0 to tables that lack it. If the column already exists, the
     * alter throws and the exception is only printed.
     */
    @Override
    public void upgradeTableToV11(SQLiteDatabase db) {
        try {
            db.execSQL("alter table " + getTableName() + " add column play_anim integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds product_id and flag with default 0, then marks every existing row as animated so that
     * older notifies are not returned as pending. All three statements share one try, so if the
     * first alter throws, the second alter and the update do not run.
     */
    @Override
    public void upgradeTableToV21(SQLiteDatabase db) {
        try {
            db.execSQL("alter table " + getTableName() + " add column " + GIFT_TYPE + " integer default 0");
            db.execSQL("alter table " + getTableName() + " add column " + INDEX + " integer default 0");

            ContentValues values = new ContentValues();
            values.put(PLAY_ANIM, 1);
            db.update(getTableName(), values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds give_module with default 0. A failure, such as the column already existing, is printed
     * and the upgrade goes on.
     */
    @Override
    public void upgradeTableToV35(SQLiteDatabase db) {
        try {
            db.execSQL("alter table " + getTableName() + " add column " + ORDER_MODULE + " integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds product_cnt with default 1, so rows stored before this upgrade load with rank 1.
     */
    @Override
    public void upgradeTableToV36(SQLiteDatabase db) {
        try {
            db.execSQL("alter table " + getTableName() + " add column " + GIFT_RANK + " integer default 1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
