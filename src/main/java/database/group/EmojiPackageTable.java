/*
 * Caches emoji package settings: id, name, display order, two timestamps and an enable value.
 * saveEmojiPackages calls deleteAll and then queues inserts for the given list.
 * enableEmojiPackages writes each package's own id into enable_state. queryAllEmojiPackages reads
 * every row ordered by order_id. A package reads back as selected only when its enable_state
 * equals its pkg_id, which is the value enableEmojiPackages stores, so these two methods together
 * decide selection.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import common.widget.emoji.bean.EmojiTypeBean;

/**
 * {@link EmojiPackageTable} 表示表情包表
 */
public class EmojiPackageTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_emoji_pkg_cfg";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues args = new ContentValues();
        args.put("pkg_id", "integer");
        args.put("pkg_name", "text");
        args.put("order_id", "tinyint");
        args.put("start_dt", "bigint");
        args.put("end_dt", "bigint");
        args.put("enable_state", "tinyint");
        // pkg_id is the only key, so each package appears once.
        DatabaseUtil.createTable(database, getTableName(), args, "primary key(pkg_id)");
    }

    @Override
    public void upgradeTableToV25(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * 查询所有表情包
     *
     * @return 表情包列表
     */
    public List<EmojiTypeBean> queryAllEmojiPackages() {
        return submit(new Callable<List<EmojiTypeBean>>() {
            @Override
            public List<EmojiTypeBean> call() throws Exception {
                List<EmojiTypeBean> emojiTypes = new ArrayList<>();
                // Sorted ascending by order_id, so the list follows display order: 0, 1, 2 and so
                // on.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, "order_id");
                while (cursor.moveToNext()) {
                    int pkgId = cursor.getInt(cursor.getColumnIndex("pkg_id"));
                    String name = cursor.getString(cursor.getColumnIndex("pkg_name"));
                    int index = cursor.getInt(cursor.getColumnIndex("order_id"));
                    // start_dt is read as the update time and end_dt as the load time, matching
                    // how saveEmojiPackages writes them.
                    long updateTime = cursor.getLong(cursor.getColumnIndex("start_dt"));
                    long loadTime = cursor.getLong(cursor.getColumnIndex("end_dt"));
                    int priority = cursor.getInt(cursor.getColumnIndex("enable_state"));
                    EmojiTypeBean typeBean = new EmojiTypeBean(pkgId, name);
                    typeBean.setUpdateTime(updateTime);
                    typeBean.setLoadTime(loadTime);
                    typeBean.setIndex(index);
                    typeBean.setPriority(priority);
                    // For example, after enableEmojiPackages([7]) the row for package 7 holds
                    // enable_state 7, so it reads back with priority 7 and selected true.
                    typeBean.setSelected(pkgId == priority);
                    emojiTypes.add(typeBean);
                }
                cursor.close();
                return emojiTypes;
            }
        });
    }

    /**
     * 根据ID启用表情包
     *
     * @param pkgIds 表情包ID列表
     */
    public void enableEmojiPackages(List<Integer> pkgIds) {
        // A null or empty list returns without submitting.
        if (pkgIds == null || pkgIds.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                for (Integer pkgId : pkgIds) {
                    String where = "pkg_id = ? ";
                    String[] whereArgs = new String[]{String.valueOf(pkgId)};
                    ContentValues contentValues = new ContentValues();
                    // The stored value is the package id itself, which queryAllEmojiPackages
                    // compares with pkg_id.
                    contentValues.put("enable_state", pkgId);
                    // Each id updates only its own row, and an id with no row changes nothing.
                    mSQLiteDatabase.update(getTableName(), contentValues, where, whereArgs);
                }
            }
        });
    }

    /**
     * 保存所有表情包
     *
     * @param emojiPackages 表情包列表
     */
    public void saveEmojiPackages(List<EmojiTypeBean> emojiPackages) {
        if (emojiPackages == null || emojiPackages.isEmpty()) {
            return;
        }
        // deleteAll is called before the inserts are submitted, and only for a non-empty list, so
        // an empty list leaves the stored rows as they were.
        deleteAll();
        submit(new Runnable() {
            @Override
            public void run() {
                for (EmojiTypeBean emojiPackage : emojiPackages) {
                    ContentValues args = new ContentValues();
                    // enable_state is not written here, so a row inserted or replaced by this loop
                    // has no enable value, and any value enableEmojiPackages stored for that id is
                    // gone.
                    args.put("pkg_id", emojiPackage.getId());
                    args.put("pkg_name", emojiPackage.getName());
                    args.put("start_dt", emojiPackage.getUpdateTime());
                    args.put("end_dt", emojiPackage.getLoadTime());
                    args.put("order_id", emojiPackage.getIndex());
                    // CONFLICT_REPLACE means that when the list holds the same pkg_id twice, the
                    // later entry is the one kept.
                    mSQLiteDatabase.insertWithOnConflict(getTableName(), null, args, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        });
    }
}
