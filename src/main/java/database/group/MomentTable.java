/*
 * Stores moment records in the t_moment_info SQLite table, keyed by user_id and moment_id, and
 * keeps their attachments in step through AttachInfoTable. Writes flatten a MomentInfo and its
 * like, comment, forward and status parts into one row with buildContentValues and upsert it.
 * Reads rebuild the object with parseMoment and then append its attachments. Each public read or
 * write runs its database work inside submit. Moments whose type is 2147483645 also save, load or
 * delete the moment they point at, through the forward_user_id and forward_moment_id columns. The
 * upgradeTableToV* methods add columns to existing tables, while createTable already declares
 * every column for new ones.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;
import database.FunctionDb;
import moment.data.MomentManager;
import moment.model.AttachInfo;
import moment.model.ForwardInfo;
import moment.model.MomentInfo;
import moment.model.MomentLikeInfo;
import moment.model.StatusInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Relies on DataTable for submit, mSQLiteDatabase and TAG, none of which are declared in this
 * class.
 */
public class MomentTable extends DataTable {

    /**
     * Version 14 is where this table first appears, so upgrading to it simply creates the table
     * with its full column set.
     */
    @Override
    public void upgradeTableToV14(SQLiteDatabase database) {
        createTable(database);
    }

    @Override
    public void upgradeTableToV16(SQLiteDatabase db) {
        // 旧数据的type全部置为1
        ContentValues values = new ContentValues();
        // Passing null as the where clause updates every existing row, so all rows present before
        // this upgrade get type 1; this step sits outside the try block, so an error here is not
        // caught.
        values.put("type", 1);
        db.update(getTableName(), values, null, null);
        // Each alter adds a column with a default so old rows read 0; if the first statement
        // throws, for example because share_num already exists, the second is skipped and only a
        // stack trace is printed instead of failing the upgrade.
        try {
            db.execSQL("alter table t_moment_info add column share_num integer default 0");
            db.execSQL("alter table t_moment_info add column play_num integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void upgradeTableToV20(SQLiteDatabase db) {
        try {
            // The column add is wrapped so that an already existing relay_num column only prints a
            // stack trace and the upgrade still reaches the log line.
            db.execSQL("alter table t_moment_info add column relay_num integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_moment_info upgrade from v18 to v19.");

    }

    @Override
    public void upgradeTableToV32(SQLiteDatabase db) {
        try {
            // As with the other single-column upgrades, a failing alter is printed and the method
            // still returns normally.
            db.execSQL("alter table t_moment_info add column charm integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_moment_info upgrade from v31 to v32.");
    }

    @Override
    public void upgradeTableToV46(SQLiteDatabase db) {
        try {
            // power_users defaults to the empty string, which is what parseMoment later passes to
            // parseTagIds for rows created before this upgrade.
            db.execSQL("alter table t_moment_info add column power_users text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_moment_info upgrade from v45 to v46.");
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        // Keys are column names and values are their SQL types, which DatabaseUtil.createTable
        // turns into the column list; the set already includes every column the later upgrades
        // add, so a newly created table needs none of them.
        ContentValues values = new ContentValues();
        values.put("user_id", "integer");
        values.put("user_name", "text");
        values.put("moment_id", "text");// 消息ID
        values.put("state", "integer");// 消息状态,-1 草稿;0 正常
        values.put("content", "text");// 消息内容
        values.put("commit_dt", "bigint");
        values.put("last_update_dt", "bigint");
        values.put("commend_num", "integer");// 点赞数
        values.put("commend_state", "integer");
        values.put("comment_num", "integer");// 评论数
        values.put("attach_num", "integer");// 附件数
        values.put("author_id", "integer");// 贡献者ID
        values.put("author_name", "text");
        values.put("root_moment_id", "text");
        values.put("uplink_moment_id", "text");// 上一条消息ID
        values.put("format_desc", "text");
        values.put("type", "integer");// 显示类型
        values.put("share_num", "integer");//分享数
        values.put("relay_num", "integer");//转发类型

        values.put("play_num", "integer");
        values.put("label", "text");
        values.put("power", "integer");
        values.put("forward_moment_id", "text");
        values.put("forward_user_id", "integer");
        values.put("wealth", "bigint");
        values.put("super_account", "integer");
        values.put("grade", "integer");
        values.put("gender", "integer");
        values.put("birthday", "integer");
        values.put("location", "text");
        values.put("charm", "integer");
        values.put("power_users", "text");
        // The composite key on user_id and moment_id is what lets upsertMoment use replace: saving
        // a moment with the same pair overwrites the old row rather than adding a second one.
        DatabaseUtil.createTable(database, getTableName(), values, "primary key(user_id,moment_id)");
    }

    @Override
    public void upgradeTableToV19(SQLiteDatabase database) {
        // Ten columns are added in order inside one try; an exception from any statement, such as
        // a column that already exists, skips every statement after it, and the upgrade still logs
        // and returns normally.
        try {
            database.execSQL("alter table t_moment_info add column label text default ''");
            database.execSQL("alter table t_moment_info add column power integer default 0");
            database.execSQL("alter table t_moment_info add column forward_moment_id text default ''");
            database.execSQL("alter table t_moment_info add column forward_user_id integer default 0");
            database.execSQL("alter table t_moment_info add column wealth bigint default 0");
            database.execSQL("alter table t_moment_info add column super_account integer default 0");
            database.execSQL("alter table t_moment_info add column grade integer default 0");
            database.execSQL("alter table t_moment_info add column gender integer default 0");
            database.execSQL("alter table t_moment_info add column birthday integer default 0");
            database.execSQL("alter table t_moment_info add column location text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_moment_info upgrade from v18 to v19.");
    }

    /**
     * Saves a batch: each moment is upserted in turn, and the attachments of all of them are
     * gathered into one list and saved in a single saveAttachments call at the end. A null or
     * empty list returns before anything is submitted.
     */
    public void saveMoments(final List<MomentInfo> moments) {
        if (moments == null || moments.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                List<AttachInfo> attachList = new ArrayList<>();// 用于保存所有消息的附件
                for (MomentInfo info : moments) {
                    upsertMoment(info);
                    List<AttachInfo> carriedList = info.getAttachList().getAttachments();
                    // A moment whose attachment list is null adds nothing to the batch.
                    if (carriedList != null) {
                        attachList.addAll(carriedList);
                    }
                }
                DatabaseManager.getDataTable(FunctionDb.class, AttachInfoTable.class).saveAttachments(attachList);
            }
        });
    }

    /**
     * 保存消息与消息对应的附件
     */
    public void saveMoment(final MomentInfo momentInfo) {
        if (momentInfo == null) {
            return;
        }

        // Writes the moment row and then its own attachments within the same submitted task.
        submit(new Runnable() {
            @Override
            public void run() {
                upsertMoment(momentInfo);
                List<AttachInfo> attachInfos = momentInfo.getAttachList().getAttachments();
                DatabaseManager.getDataTable(FunctionDb.class, AttachInfoTable.class).saveAttachments(attachInfos);
            }
        });
    }

    /**
     * Writes one moment row with replace, which inserts or overwrites by the user_id and moment_id
     * key. For type 2147483645 the forwarded moment is saved through saveMoment when it is held in
     * memory; when it is not, the row named by getForwardCount and getForwardText, the values
     * stored in forward_user_id and forward_moment_id, is deleted instead.
     */
    private void upsertMoment(MomentInfo info) {
        ContentValues values = buildContentValues(info);
        mSQLiteDatabase.replace(getTableName(), null, values);
        // 转发类型的动态同时处理被转发的动态
        if (info.getType() == 2147483645) {
            ForwardInfo forward = info.getForward();
            if (forward.getForwardedMoment() != null) {
                saveMoment(forward.getForwardedMoment());
            } else {
                deleteMomentById(forward.getForwardCount(), forward.getForwardText());
            }
        }
    }

    /**
     * Delete one specific moment info and its attachments.
     *
     * @param momentInfo Moment info.
     */
    public void deleteMoment(final MomentInfo momentInfo) {
        if (momentInfo == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                // The row is matched on both key columns, the same pair AttachInfoTable uses to
                // remove this moment's attachments.
                mSQLiteDatabase.delete(getTableName(), "user_id = ? and moment_id = ?", new String[]{String.valueOf(momentInfo.getUserId()), String.valueOf(momentInfo.getMomentId())});
                DatabaseManager.getDataTable(FunctionDb.class, AttachInfoTable.class).deleteAttachments(momentInfo.getUserId(), momentInfo.getMomentId());
                // The recursion stops once the forwarded moment is null, because deleteMoment
                // returns at once on null input.
                if (momentInfo.getType() == 2147483645) {
                    deleteMoment(momentInfo.getForward().getForwardedMoment());
                }
            }
        });
    }

    /**
     * Delete one specific moment info and its attachments.
     */
    public void deleteMomentById(final int userId, final String momentId) {
        // Used by upsertMoment to drop a forwarded moment that is no longer carried; it removes
        // the row and its attachments but, unlike deleteMoment, does not follow any further
        // forward link.
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(getTableName(), "user_id = ? and moment_id = ?", new String[]{String.valueOf(userId), String.valueOf(momentId)});
                DatabaseManager.getDataTable(FunctionDb.class, AttachInfoTable.class).deleteAttachments(userId, momentId);
            }
        });
    }

    /**
     * Query moment list.
     *
     * @param commitDT Commit time.
     * @return List.
     */
    public List<MomentInfo> getMomentList(final long commitDT) {
        return submit(new Callable<List<MomentInfo>>() {
            @Override
            public List<MomentInfo> call() throws Exception {
                String sql;
                // commitDT works as a paging cursor: 0 asks for the newest page, any other value
                // for older rows. For example, with commitDT 5000 the query returns at most 10 of
                // the master user's state 0 moments whose commit_dt is below 5000, newest first;
                // passing the commit_dt of a page's last item fetches the next page.
                if (commitDT != 0) {
                    sql = "select * from " + getTableName() + " where " + "state = 0" + " and commit_dt < " + commitDT + " and user_id = " + MasterManager.getMasterId()
                            + " order by commit_dt desc limit 0 , 10";
                } else {
                    sql = "select * from " + getTableName() + " where " + "state =  0"
                            + " and user_id = " + MasterManager.getMasterId() + " order by " + "commit_dt desc limit 0 , 10";
                }
                MomentManager.logDebug("getMomentList commitDT : " + commitDT + "  sql : " + sql);
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                List<MomentInfo> momentInfos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MomentInfo momentInfo = parseMoment(cursor);
                    // Rows that parseMoment cannot read come back null and are left out, so a page
                    // can hold fewer than 10 items.
                    if (momentInfo != null) {
                        List<AttachInfo> attachInfos = DatabaseManager.getDataTable(FunctionDb.class, AttachInfoTable.class)
                                .queryAttachments(momentInfo.getUserId(), momentInfo.getMomentId());
                        if (attachInfos != null) {
                            // Attachments are appended to the moment's existing attachment list in
                            // the order queryAttachments returns them.
                            momentInfo.getAttachList().getAttachments().addAll(attachInfos);
                        }
                        momentInfos.add(momentInfo);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                return momentInfos;
            }
        });
    }

    /**
     * Loads one moment by its key, or returns null when no row matches. The attachments for the
     * same key are added to it, and the finally block closes the cursor on both the found and the
     * not-found path.
     */
    public MomentInfo getMoment(final int userId, final String momentId) {
        return submit(new Callable<MomentInfo>() {
            @Override
            public MomentInfo call() throws Exception {
                String sql = "select * from " + getTableName() + " where user_id = ? and moment_id = ?";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(userId), momentId});
                try {
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    MomentInfo info = parseMoment(cursor);
                    info.getAttachList().getAttachments().addAll(DatabaseManager.getDataTable(FunctionDb.class, AttachInfoTable.class)
                            .queryAttachments(userId, momentId));
                    return info;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    public List<MomentInfo> getDraftMoments() {
        // Returns every draft (state -1) of the master user, newest commit first and with no row
        // limit; like getMomentList it skips rows that parseMoment returns as null and adds each
        // draft's attachments.
        return submit(new Callable<List<MomentInfo>>() {
            @Override
            public List<MomentInfo> call() throws Exception {
                List<MomentInfo> draftMoments = new ArrayList<>();
                String sql = "select * from " + getTableName() + " where state = -1" + " and user_id = " + MasterManager.getMasterId()
                        + " order by " + "commit_dt desc ";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    MomentInfo momentInfo = parseMoment(cursor);
                    if (momentInfo != null) {
                        momentInfo.getAttachList().getAttachments().addAll(DatabaseManager.getDataTable(FunctionDb.class, AttachInfoTable.class)
                                .queryAttachments(momentInfo.getUserId(), momentInfo.getMomentId()));
                        draftMoments.add(momentInfo);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                return draftMoments;
            }
        });
    }

    /**
     * 转换成ContentValues类型
     */
    private ContentValues buildContentValues(MomentInfo info) {
        if (info == null) {
            return null;
        }
        // Each column written here is read back by parseMoment with the matching setter, so a new
        // column has to be added to both methods, to createTable and to an upgrade step.
        ContentValues values = new ContentValues();
        values.put("user_id", info.getUserId());
        values.put("user_name", info.getUserName());
        values.put("moment_id", info.getMomentId());
        values.put("state", info.getState());
        values.put("content", info.getContent());
        values.put("commit_dt", info.getCommitTime());
        values.put("last_update_dt", info.getLastUpdateTime());
        values.put("author_id", info.getAuthorId());
        values.put("author_name", info.getAuthorName());
        values.put("root_moment_id", info.getRootMomentId());
        values.put("format_desc", info.getFormatDesc());
        values.put("type", info.getType());
        values.put("power", info.getPowerType());
        values.put("play_num", info.getPlayNum());
        MomentLikeInfo likeInfo = info.getLikeInfo();
        values.put("commend_num", likeInfo.getLikeNum());
        values.put("commend_state", likeInfo.getState());
        values.put("comment_num", info.getComments().getCount());
        values.put("attach_num", info.getAttachList().getCount());
        values.put("uplink_moment_id", info.getLocation().getMomentId());
        // share_num is filled from getCommentCount, while comment_num comes from getComments.
        values.put("share_num", info.getCommentCount().getCount());

        // The forward columns hold getForwardType in relay_num, getForwardText in
        // forward_moment_id and getForwardCount in forward_user_id; upsertMoment and parseMoment
        // use the last two as the key of the forwarded moment.
        ForwardInfo forward = info.getForward();
        values.put("relay_num", forward.getForwardType());
        values.put("forward_moment_id", forward.getForwardText());
        values.put("forward_user_id", forward.getForwardCount());

        // StatusInfo is spread over columns whose names differ from its getters, for example
        // getUrl goes to label and getLevel to charm; parseMoment reverses this exact mapping.
        StatusInfo statusInfo = info.getStatusInfo();
        values.put("label", statusInfo.getUrl());
        values.put("wealth", statusInfo.getTime());
        values.put("charm", statusInfo.getLevel());
        values.put("super_account", statusInfo.getRank());
        values.put("grade", statusInfo.getStatus());
        values.put("gender", statusInfo.getCount());
        values.put("birthday", statusInfo.getKind());
        values.put("location", statusInfo.getLabel());
        // The tag ids are stored as one text value built by joinTagIds and split again by
        // parseTagIds on read.
        values.put("power_users", info.joinTagIds());
        return values;
    }

    /**
     * 从Cursor解析
     */
    private MomentInfo parseMoment(Cursor cursor) {
        // A null or empty cursor yields null; otherwise the cursor must already sit on a row,
        // which callers ensure with moveToNext or moveToFirst.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        try {
            MomentInfo info = new MomentInfo();
            // Each column is found by name through getColumnIndex, so the physical column order of
            // the table does not matter.
            info.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            info.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            info.setMomentId(cursor.getString(cursor.getColumnIndex("moment_id")));
            info.setState(cursor.getInt(cursor.getColumnIndex("state")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setCommitTime(cursor.getLong(cursor.getColumnIndex("commit_dt")));
            info.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("last_update_dt")));
            info.setAuthorId(cursor.getInt(cursor.getColumnIndex("author_id")));
            info.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
            info.setRootMomentId(cursor.getString(cursor.getColumnIndex("root_moment_id")));
            info.setFormatDesc(cursor.getString(cursor.getColumnIndex("format_desc")));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setPowerType(cursor.getInt(cursor.getColumnIndex("power")));
            info.setPlayNum(cursor.getInt(cursor.getColumnIndex("play_num")));
            MomentLikeInfo likeInfo = info.getLikeInfo();
            likeInfo.setLikeNum(cursor.getInt(cursor.getColumnIndex("commend_num")));
            likeInfo.setState(cursor.getInt(cursor.getColumnIndex("commend_state")));
            info.getComments().setCount(cursor.getInt(cursor.getColumnIndex("comment_num")));
            info.getAttachList().setCount(cursor.getInt(cursor.getColumnIndex("attach_num")));
            info.getLocation().setMomentId(cursor.getString(cursor.getColumnIndex("uplink_moment_id")));
            info.getCommentCount().setCount(cursor.getInt(cursor.getColumnIndex("share_num")));

            ForwardInfo forward = info.getForward();
            forward.setForwardType(cursor.getInt(cursor.getColumnIndex("relay_num")));
            forward.setForwardText(cursor.getString(cursor.getColumnIndex("forward_moment_id")));
            forward.setForwardCount(cursor.getInt(cursor.getColumnIndex("forward_user_id")));
            // For type 2147483645 the forwarded moment is loaded at once through getMoment, using
            // the forward_user_id and forward_moment_id just read, which runs another submit and a
            // nested parseMoment for that row.
            if (info.getType() == 2147483645) {
                forward.setForwardedMoment(getMoment(forward.getForwardCount(), forward.getForwardText()));
            }

            StatusInfo statusInfo = info.getStatusInfo();
            statusInfo.setUrl(cursor.getString(cursor.getColumnIndex("label")));
            statusInfo.setTime(cursor.getLong(cursor.getColumnIndex("wealth")));
            statusInfo.setLevel(cursor.getInt(cursor.getColumnIndex("charm")));
            statusInfo.setRank(cursor.getInt(cursor.getColumnIndex("super_account")));
            statusInfo.setStatus(cursor.getInt(cursor.getColumnIndex("grade")));
            statusInfo.setCount(cursor.getInt(cursor.getColumnIndex("gender")));
            statusInfo.setKind(cursor.getInt(cursor.getColumnIndex("birthday")));
            statusInfo.setLabel(cursor.getString(cursor.getColumnIndex("location")));

            info.parseTagIds(cursor.getString(cursor.getColumnIndex("power_users")));

            return info;
        } catch (Exception e) {
            e.printStackTrace();
            MomentManager.logDebug("parse moment table data error. " + e.toString());
            return null;
        }
    }

    @Override
    public String getTableName() {
        // The alter statements in the upgrade methods spell this same name out literally.
        return "t_moment_info";
    }
}
