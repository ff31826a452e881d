/*
 * Stores the attachments of a moment in SQLite, one row per user id, moment id and attachment
 * index. createTable and the two upgrade hooks build and extend the schema. saveAttachments,
 * queryAttachments and deleteAttachments pass their work to the base class through submit. The
 * private toContentValues and fromCursor map an AttachInfo to and from the nine columns. Writes
 * use replace, so saving an attachment whose (user_id, moment_id, attach_idx) already exists
 * overwrites that row instead of adding a second one.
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

import moment.model.AttachInfo;

public class AttachInfoTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_attach_info";
    }

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues args = new ContentValues();
        args.put("user_id", "integer");
        args.put("moment_id", "text");
        args.put("attach_idx", "integer");
        args.put("attach_type", "integer");
        args.put("attach_name", "text");
        args.put("attach_size", "integer");
        args.put("commit_dt", "bigint");
        args.put("upload_state", "integer");
        args.put("assist", "text");
        // The composite key makes the index unique only within one user's moment, so index 0 of
        // moment "a" and index 0 of moment "b" are separate rows.
        DatabaseUtil.createTable(sqLiteDatabase, getTableName(), args,
                "primary key(user_id,moment_id,attach_idx)");
    }

    @Override
    public void upgradeTableToV14(SQLiteDatabase db) {
        // The upgrade to version 14 creates the whole table with assist included, so a database
        // that reaches 14 through this hook already has every current column.
        createTable(db);
    }

    @Override
    public void upgradeTableToV16(SQLiteDatabase db) {
        // If assist already exists, for example because createTable has just built the table with
        // it, the ALTER throws. The catch only prints the trace, so the upgrade goes on. Existing
        // rows get '' as their assist value.
        try {
            db.execSQL("alter table " + getTableName() + " add column assist" +
                    " text default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveAttachments(final List<AttachInfo> attachInfos) {
        // A null or empty list returns at once, and nothing is submitted.
        if (attachInfos == null || attachInfos.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                for (AttachInfo attachInfo : attachInfos) {
                    ContentValues contentValues = toContentValues(attachInfo);
                    // replace is INSERT OR REPLACE: on a key clash the old row is removed and this
                    // one is inserted in its place.
                    mSQLiteDatabase.replace(getTableName(), null, contentValues);
                }
            }
        });
    }

    public List<AttachInfo> queryAttachments(final int userId, final String momentId) {
        return submit(new Callable<List<AttachInfo>>() {
            @Override
            public List<AttachInfo> call() throws Exception {
                List<AttachInfo> datas = new ArrayList<>();
                // Rows come back sorted by attach_idx, so the list follows the attachments' stored
                // positions.
                String sql = "select * from " + getTableName() +
                        " where user_id = ? and moment_id = ? order by attach_idx";
                // user_id is bound as text, and the column's integer affinity turns "5" into 5
                // before comparing, so the match still works.
                String[] selectionArgs = new String[]{String.valueOf(userId), momentId};
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext()) {
                    AttachInfo attachInfo = fromCursor(cursor);
                    if (attachInfo != null) {
                        datas.add(attachInfo);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // An unknown user or moment yields an empty list, never null.
                return datas;
            }
        });
    }

    public void deleteAttachments(final int userId, final String momentId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "user_id = ? and moment_id = ?";
                String[] whereArgs = new String[]{String.valueOf(userId), momentId};
                // Removes every attachment of the moment in one statement, whatever its index.
                mSQLiteDatabase.delete(getTableName(), whereClause, whereArgs);
            }
        });
    }

    private ContentValues toContentValues(AttachInfo attachInfo) {
        // Null input yields null rather than an empty set of values.
        if (attachInfo == null) {
            return null;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", attachInfo.getUserId());
        contentValues.put("moment_id", attachInfo.getMomentId());
        contentValues.put("attach_idx", attachInfo.getAttachIdx());
        contentValues.put("attach_type", attachInfo.getAttachType());
        contentValues.put("attach_name", attachInfo.getAttachName());
        contentValues.put("attach_size", attachInfo.getAttachSize());
        contentValues.put("commit_dt", attachInfo.getCommitTime());
        contentValues.put("upload_state", attachInfo.getUploadState());
        contentValues.put("assist", attachInfo.getAssistText());
        return contentValues;
    }

    private AttachInfo fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        AttachInfo attachInfo = new AttachInfo();
        // Each name passed to getColumnIndex must match a column declared in createTable; an
        // unknown name gives -1.
        attachInfo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        attachInfo.setMomentId(cursor.getString(cursor.getColumnIndex("moment_id")));
        attachInfo.setAttachIdx(cursor.getInt(cursor.getColumnIndex("attach_idx")));
        attachInfo.setAttachType(cursor.getInt(cursor.getColumnIndex("attach_type")));
        attachInfo.setAttachName(cursor.getString(cursor.getColumnIndex("attach_name")));
        attachInfo.setAttachSize(cursor.getFloat(cursor.getColumnIndex("attach_size")));
        attachInfo.setCommitTime(cursor.getLong(cursor.getColumnIndex("commit_dt")));
        attachInfo.setUploadState(cursor.getInt(cursor.getColumnIndex("upload_state")));
        attachInfo.setAssistText(cursor.getString(cursor.getColumnIndex("assist")));
        return attachInfo;
    }
}
