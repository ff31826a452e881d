/*
 * Stores interaction notifications in t_interaction_notify_info and converts them to and from
 * ScoreData, whose general-purpose setters carry the column values. Reads, saves, mark-all,
 * clearing and the unread count are all scoped to MasterManager.getMasterId(). markBrowsed and
 * countAll are not scoped. saveNotify inserts a row and then cuts the whole table back to its 300
 * highest ids. The schema builds up in steps: version 41 creates the table, version 42 adds
 * notify_type and moves old rows over, and version 45 adds other_type.
 */
package database.interaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.ui.UserViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import message.data.ScoreData;

/**
 * 互动通知信息表
 */
public class InteractionNotifyTable extends DataTable {
    private static final String TABLE_NAME = "t_interaction_notify_info";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        // saveNotify never sets id_auto_increase, so its value comes from SQLite's rowid for an
        // integer primary key. Readers sort on it to get newest first.
        contentValues.put("id_auto_increase", "integer");
        contentValues.put("user_id", "integer");
        contentValues.put("praise_id", "integer");
        contentValues.put("praise_name", "text");
        contentValues.put("praise_time", "integer");
        contentValues.put("is_browse", "tinyint");
        contentValues.put("notify_type", "tinyint");
        contentValues.put("other_type", "tinyint");
        DatabaseUtil.createTable(db, TABLE_NAME, contentValues,
                "primary key(id_auto_increase)");
    }

    /**
     * Upgrading to version 41 creates the full current schema.
     */
    @Override
    public void upgradeTableToV41(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void upgradeTableToV42(SQLiteDatabase db) {
        // The added column starts at 0 for old rows. Rows whose praise_name matches '喂养' are then
        // set to 1, and those rows have their names emptied. The second update picks rows by
        // notify_type = 1, so it must run after the first.
        try {
            db.execSQL("alter table " + TABLE_NAME + " add column notify_type integer default 0");
            // Without wildcards, LIKE here compares the whole name and ignores ASCII case.
            db.execSQL(String.format(Locale.getDefault(), "update %s set %s = %d where %s like '喂养'",
                    TABLE_NAME, InteractionNotifyTable.Columns.notify_type, 1, InteractionNotifyTable.Columns.praise_name));
            db.execSQL(String.format(Locale.getDefault(), "update %s set %s = '' where %s = %d",
                    TABLE_NAME, InteractionNotifyTable.Columns.praise_name, InteractionNotifyTable.Columns.notify_type, 1));

        } catch (Exception e) {
            // Any failure, for example the column already existing, is printed and the upgrade
            // goes on. The debug log below runs either way.
            e.printStackTrace();
        }
        AppLogger.d(TAG, TABLE_NAME + " upgrade from v41 to v42.");
    }

    @Override
    public void upgradeTableToV45(SQLiteDatabase db) {
        try {
            // Rows that exist before this step get other_type -1.
            db.execSQL("alter table " + TABLE_NAME + " add column other_type integer default -1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最新的一条互动通知
     *
     * @return 互动通知信息
     */
    public ScoreData getLatestNotify() {
        // Returns the current user's row with the highest id, or null when that user has no rows.
        return submit(new Callable<ScoreData>() {
            @Override
            public ScoreData call() throws Exception {
                String sql = String.format(Locale.getDefault(), "select * from %1$s where %2$s = %3$d order by %4$s desc limit 1",
                        TABLE_NAME, Columns.user_id, MasterManager.getMasterId(), Columns.id_auto_increase);
                ScoreData notify = null;
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    notify = readNotify(cursor);
                }
                cursor.close();
                return notify;
            }
        });
    }

    /**
     * 获取所有互动通知
     *
     * @return 互动通知信息集合
     */
    public List<ScoreData> getAllNotifies() {
        return submit(new Callable<List<ScoreData>>() {
            @Override
            public List<ScoreData> call() throws Exception {
                // The list starts empty with capacity 0 and grows as rows are read, newest first.
                List<ScoreData> notifies = new ArrayList<>(0);
                String sql = "select * from " + TABLE_NAME + " where " + Columns.user_id + " = " + MasterManager.getMasterId() + " order by " + Columns.id_auto_increase + " desc";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    notifies.add(readNotify(cursor));
                }
                if (cursor != null)
                    cursor.close();
                return notifies;
            }
        });
    }

    /**
     * 保存互动通知
     *
     * @param notify 互动通知信息
     */
    public boolean saveNotify(final ScoreData notify) {
        // A null notify is logged and returns false without submitting anything.
        if (notify == null) {
            AppLogger.d(TAG, "saveInteractionNotifyInfo failed, InteractionNotify is null");
            return false;
        }
        return submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ContentValues values = new ContentValues();
                // The row belongs to the current master id, not to any id in the notify. getWeight
                // goes to praise_id, getTitle to praise_name, getCount to praise_time, getExtra to
                // notify_type and getTotal to other_type. readNotify uses the reverse mapping.
                values.put(Columns.user_id, MasterManager.getMasterId());
                values.put(Columns.praise_id, notify.getWeight());
                values.put(Columns.praise_name, notify.getTitle());
                values.put(Columns.praise_time, notify.getCount());
                // New rows start unread, with is_browse 0.
                values.put(Columns.is_browse, 0);
                values.put(Columns.notify_type, notify.getExtra());
                values.put(Columns.other_type, notify.getTotal());
                mSQLiteDatabase.insert(TABLE_NAME, null, values);
                // countAll counts rows of every user, and the delete keeps the 300 highest ids
                // across the whole table. For example, with ids 1 to 301 the row with id 1 is
                // removed, whoever it belongs to.
                if(countAll() >= 300){
                    String delete_last_message = "delete from " + TABLE_NAME + " where " + Columns.id_auto_increase
                            + " not in (select id_auto_increase from " + TABLE_NAME + " order by " + Columns.id_auto_increase + " desc limit 300)";
                    mSQLiteDatabase.execSQL(delete_last_message);
                }
                return true;
            }
        });
    }

    /**
     * 标记所有已读
     */
    public void markAllBrowsed() {
        submit(() -> updateAllBrowsed());
    }

    private void updateAllBrowsed() {
        // Only rows owned by the current master id are marked as read.
        String where = Columns.user_id + " = " + MasterManager.getMasterId();
        ContentValues values = new ContentValues();
        values.put(Columns.is_browse, 1);
        mSQLiteDatabase.update(TABLE_NAME, values, where, null);
    }

    /**
     * 标记当前条已读
     *
     * @param id 当前条通知信息id
     */
    public void markBrowsed(final int id) {
        submit(() -> updateBrowsed(id));
    }

    private void updateBrowsed(int id) {
        // Matches by row id alone, without checking the owning user.
        String where = Columns.id_auto_increase + " = " + id;
        ContentValues values = new ContentValues();
        values.put(Columns.is_browse, 1);
        mSQLiteDatabase.update(TABLE_NAME, values, where, null);
    }

    /**
     * 清除用户相关的通知消息
     */
    public void clearUserNotifies() {
        submit(() -> deleteUserNotifies());
    }

    private void deleteUserNotifies() {
        String where = Columns.user_id + " = ?";
        // The master id is passed as a bound argument, so only that user's rows are deleted.
        mSQLiteDatabase.delete(TABLE_NAME, where, new String[]{String.valueOf(MasterManager.getMasterId())});
    }

    /**
     * 统计所有互动通知
     *
     * @return 互动通知数
     */
    public int countAll() {
        // Counts every row of every user with no filter. saveNotify uses this count to decide when
        // to trim.
        return getLineCount();
    }

    /**
     * 统计未读互动通知数
     *
     * @return 未读数
     */
    public int countUnread() {
        // Counts rows with is_browse 0 that belong to the current master id.
        return getLineCount(Columns.is_browse + " = 0  and " + Columns.user_id + " = " + MasterManager.getMasterId());
    }

    /**
     * 读取互动通知信息
     *
     * @param cursor 查询指针
     * @return 互动通知信息
     */
    private ScoreData readNotify(Cursor cursor) {
        // The cursor must be on a row with every column, as select * gives. Column indexes are
        // looked up by name.
        int id = cursor.getInt(cursor.getColumnIndex(Columns.id_auto_increase));
        int userId = cursor.getInt(cursor.getColumnIndex(Columns.user_id));
        int praiseId = cursor.getInt(cursor.getColumnIndex(Columns.praise_id));
        String praiseName = cursor.getString(cursor.getColumnIndex(Columns.praise_name));
        int praiseTime = cursor.getInt(cursor.getColumnIndex(Columns.praise_time));
        int isBrowse = cursor.getInt(cursor.getColumnIndex(Columns.is_browse));
        int notifyType = cursor.getInt(cursor.getColumnIndex(Columns.notify_type));
        int otherType = cursor.getInt(cursor.getColumnIndex(Columns.other_type));

        ScoreData score = new ScoreData();
        // When the stored name is empty, as it is for migrated rows with notify_type 1, the title
        // is set only inside the query callback. It stays unset when the card is null or of type
        // 2.
        if (TextUtils.isEmpty(praiseName)) {
            UserViewHelper.queryUserInfo(praiseId, new UserInfoCallback() {
                @Override
                public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {
                    if (userCard != null) {
                        if (userCard.getCardType() != 2) {
                            score.setTitle(userCard.getUserName());
                        }
                    }
                }
            }, false);
        } else {
            score.setTitle(praiseName);
        }

        // Reverse of saveNotify's mapping: the row id goes to score, the owner id to sortIndex,
        // and is_browse to bonus.
        score.setScore(id);
        score.setSortIndex(userId);
        score.setWeight(praiseId);
        score.setCount(praiseTime);
        score.setBonus(isBrowse);
        score.setExtra(notifyType);
        score.setTotal(otherType);
        return score;
    }

    /**
     * 表字段
     */
    public interface Columns {
        /**
         * 自增id
         */
        String id_auto_increase = "id_auto_increase";

        /**
         * 用户id
         */
        String user_id = "user_id";

        /**
         * 喂养点赞消息id
         */
        String praise_id = "praise_id";

        /**
         * 给你点的赞姓名
         */
        String praise_name = "praise_name";

        /**
         * 给你点赞时间
         */
        String praise_time = "praise_time";

        /**
         * 是否已浏览
         */
        String is_browse = "is_browse";

        /**
         * 打分类型(0:点赞,1:喂养)
         */
        String notify_type = "notify_type";

        /**
         * 其他标识
         */
        String other_type = "other_type";
    }
}
