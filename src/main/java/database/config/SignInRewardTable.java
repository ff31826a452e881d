/*
 * Stores sign-in reward configuration rows in a local SQLite table keyed by sign-in number and
 * reward id, and converts between those rows and SignInRewardInfo objects. Writes go to submit as
 * a Runnable and reads as a Callable whose result is returned, both using the inherited
 * mSQLiteDatabase. saveRewards replaces the whole table at once, and loadRewards returns every
 * stored row, each mapped through readReward.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;
import cn.velmeria.signin.model.SignInRewardInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SignInRewardTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_cfg_sign_in_reward";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("sign_in_num", "integer");
        values.put("reward_id", "integer");
        values.put("reward_count", "integer");
        values.put("type", "integer");
        values.put("is_loop", "integer");
        values.put("update_date", "text");
        // The pairs give each column its SQL type; the composite key allows one row per
        // (sign_in_num, reward_id) pair, so the same reward can appear under several sign-in
        // numbers.
        DatabaseUtil.createTable(database, getTableName(), values, "primary key(sign_in_num,reward_id)");
    }

    @Override
    public void upgradeTableToV21(SQLiteDatabase db) {
        createTable(db);
    }

    public List<SignInRewardInfo> loadRewards() {
        return submit(new Callable<List<SignInRewardInfo>>() {
            @Override
            public List<SignInRewardInfo> call() throws Exception {
                // No selection and no orderBy, so every row comes back and callers must not rely
                // on the order of the list.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, null);
                List<SignInRewardInfo> entities = new ArrayList<>();
                while (cursor.moveToNext()) {
                    entities.add(readReward(cursor));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return entities;
            }
        });
    }

    public void saveRewards(final List<SignInRewardInfo> rewards) {
        // A null or empty list is ignored and leaves the current rows in place; this method never
        // clears the table by itself.
        if (rewards != null && rewards.size() > 0) {
            submit(new Runnable() {
                @Override
                public void run() {
                    // Deleting every row first makes the save a full replacement; if the list
                    // holds two entries with the same sign_in_num and reward_id, the second insert
                    // hits the primary key and SQLiteDatabase.insert returns -1 without adding it.
                    mSQLiteDatabase.delete(SignInRewardTable.this.getTableName(),null,null);

                    for (SignInRewardInfo reward : rewards) {
                        ContentValues values = toValues(reward);
                        mSQLiteDatabase.insert(SignInRewardTable.this.getTableName(), null, values);
                    }
                }
            });
        }
    }

    private SignInRewardInfo readReward(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        try {
            SignInRewardInfo info = new SignInRewardInfo();
            info.setSignInNum(cursor.getInt(cursor.getColumnIndex("sign_in_num")));
            info.setRewardId(cursor.getInt(cursor.getColumnIndex("reward_id")));
            info.setRewardCount(cursor.getInt(cursor.getColumnIndex("reward_count")));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setIsLoop(cursor.getInt(cursor.getColumnIndex("is_loop")));
            info.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));

            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same column names as readReward and createTable, so a column renamed in one place
     * must be renamed in all three.
     */
    private ContentValues toValues(SignInRewardInfo info) {
        if (info == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("sign_in_num", info.getSignInNum());
        values.put("reward_id", info.getRewardId());
        values.put("reward_count", info.getRewardCount());
        values.put("type", info.getType());
        values.put("is_loop", info.getIsLoop());
        values.put("update_date", info.getUpdateDate());
        return values;
    }
}
