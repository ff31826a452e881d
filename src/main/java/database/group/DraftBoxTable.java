/*
 * Persists chat drafts in a table created at schema version 44, keyed by the owning user, the peer
 * and a draft type. saveDraft and deleteDraft ignore null and hand insertDraft or deleteDraftRow
 * to the base class's submit. queryDrafts returns the result of queryDraftsByUser the same way.
 * Because the key spans all three ids, a user holds one draft per peer per type. Saving again for
 * the same triple replaces the earlier text, extra info and time.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import message.data.DraftEntity;

/**
 * {@link DraftBoxTable} 表示聊天草稿表
 */
public class DraftBoxTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_draft_box";
    }

    @Override
    public void upgradeTableToV44(SQLiteDatabase db) {
        // The table first appears at version 44, so creating it is the whole upgrade.
        createTable(db);
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues args = new ContentValues();
        args.put("f_draft_msg", "text");
        args.put("f_draft_ext_info", "text");
        args.put("f_draft_user_id", "integer");
        args.put("f_draft_peer_id", "integer");
        args.put("f_draft_type", "integer");
        args.put("f_draft_last_update_time", "bigint");
        // These three columns form the key that deleteDraftRow matches on.
        DatabaseUtil.createTable(database, getTableName(), args,
                "primary key(f_draft_user_id,f_draft_peer_id,f_draft_type)");
    }

    /**
     * 保存草稿
     *
     * @param draft 草稿实体
     */
    public void saveDraft(DraftEntity draft) {
        if (draft == null) {
            return;
        }
        // draft is checked before submitting, so insertDraft can read its fields without a null
        // check.
        submit(() -> insertDraft(draft));
    }

    /**
     * 插入草稿
     *
     * @param draft 草稿实体
     */
    private void insertDraft(DraftEntity draft) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("f_draft_msg", draft.getMsg());
        contentValues.put("f_draft_user_id", draft.getUserId());
        contentValues.put("f_draft_peer_id", draft.getPeerId());
        contentValues.put("f_draft_type", draft.getType());
        contentValues.put("f_draft_last_update_time", draft.getLastUpdateTime());
        contentValues.put("f_draft_ext_info", draft.getExtInfo());
        // replace removes any row with the same user, peer and type, then inserts this one.
        mSQLiteDatabase.replace(getTableName(), null, contentValues);
    }

    /**
     * 删除草稿
     *
     * @param draft 草稿实体
     */
    public void deleteDraft(DraftEntity draft) {
        if (draft == null) {
            return;
        }
        // Only the draft's user, peer and type decide which row goes; its message and times play
        // no part.
        submit(() -> deleteDraftRow(draft));
    }

    /**
     * 删除草稿数据行
     *
     * @param draft 草稿实体
     */
    private void deleteDraftRow(DraftEntity draft) {
        String whereClause = "f_draft_user_id = ? and f_draft_peer_id = ? and f_draft_type = ?";
        String[] whereArgs = new String[]{String.valueOf(draft.getUserId()), String.valueOf(draft.getPeerId()),
                String.valueOf(draft.getType())};
        // Deleting a draft that was never saved matches no row and changes nothing.
        mSQLiteDatabase.delete(getTableName(), whereClause, whereArgs);
    }

    /**
     * 查询草稿
     *
     * @param userId 用户ID
     * @return 草稿列表
     */
    public List<DraftEntity> queryDrafts(int userId) {
        // The value returned is whatever the submitted callable returned.
        return submit(() -> queryDraftsByUser(userId));
    }

    /**
     * 查询草稿列表
     *
     * @param userId 用户ID
     * @return 草稿列表
     * @throws Exception 异常
     */
    private List queryDraftsByUser(int userId) throws Exception {
        List<DraftEntity> drafts = new ArrayList<>();
        String sql = "select * from " + getTableName() + " where f_draft_user_id = ?";
        // There is no ORDER BY, so drafts come back in whatever order SQLite scans them.
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(String.valueOf(userId))});
        while (cursor.moveToNext()) {
            long lastUpdateTime = cursor.getLong(cursor.getColumnIndex("f_draft_last_update_time"));
            int type = cursor.getInt(cursor.getColumnIndex("f_draft_type"));
            String msg = cursor.getString(cursor.getColumnIndex("f_draft_msg"));
            String extInfo = cursor.getString(cursor.getColumnIndex("f_draft_ext_info"));
            int uid = cursor.getInt(cursor.getColumnIndex("f_draft_user_id"));
            int peerId = cursor.getInt(cursor.getColumnIndex("f_draft_peer_id"));
            DraftEntity draft = new DraftEntity(uid, peerId, type, msg, lastUpdateTime);
            // ext info is set separately because the constructor takes only the other five fields.
            draft.setExtInfo(extInfo);
            drafts.add(draft);
        }
        cursor.close();
        // A user with no drafts gets an empty list.
        return drafts;
    }
}
