/*
 * Keeps the saved login accounts in table t_account, one row per user_id, and turns rows into
 * ContactInfo objects and back. Each public method wraps its SQL in a Callable or Runnable, hands
 * it to the inherited submit, and works through the inherited mSQLiteDatabase. active_dt holds
 * whole seconds and is written by saveAccount, clearActiveUser and markActive. getAccounts reads
 * it newest first, and getOldestAccount takes the smallest value. The names in the nested Columns
 * interface must match the column names passed to createTable, because every read and write goes
 * through Columns.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 账号信息表
 */
public class AccountTable extends DataTable {
    private static final String TABLE_NAME = "t_account";

    /**
     * The ContentValues here maps each column name to its SQL type instead of holding row data.
     * The constraint string makes user_id the primary key, so the table holds at most one row per
     * user.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("account", "text");
        values.put("account_type", "integer");
        values.put("pwd", "text");
        values.put("active_dt", "integer");
        values.put("user_id", "integer");
        values.put("user_name", "text");
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(user_id)");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Upgrading to version 19 builds the same table as a fresh createTable, so upgraded and new
     * databases end up with one schema.
     */
    @Override
    public void upgradeTableToV19(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Returns the row with the smallest active_dt, which is the account used least recently, or
     * null when the table is empty. Because of limit 1 and the break, the loop body runs at most
     * once.
     */
    public ContactInfo getOldestAccount() {
        return submit(new Callable<ContactInfo>() {
            @Override
            public ContactInfo call() throws Exception {
                String sql = "select * from " + TABLE_NAME + " order by active_dt asc limit 1";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                // Stays null when the cursor has no rows.
                ContactInfo ret = null;
                while (cursor.moveToNext()) {
                    String account = cursor.getString(cursor.getColumnIndex(Columns.ACCOUNT));
                    int accountKind = cursor.getInt(cursor.getColumnIndex(Columns.ACCOUNT_TYPE));
                    String pwd = cursor.getString(cursor.getColumnIndex(Columns.PWD));
                    int userId = cursor.getInt(cursor.getColumnIndex(Columns.USER_ID));
                    String userName = cursor.getString(cursor.getColumnIndex(Columns.USER_NAME));

                    // The constructor takes, in order: userId, userName, account, kind, pwd.
                    ContactInfo info = new ContactInfo(userId, userName, account, accountKind, pwd);
                    ret = info;
                    break;
                }
                if (cursor != null) {
                    cursor.close();
                }
                return ret;
            }
        });
    }

    /**
     * Returns every stored account, most recently active first, or an empty list (never null) when
     * the table is empty.
     */
    public List<ContactInfo> getAccounts() {
        return submit(new Callable<List<ContactInfo>>() {
            @Override
            public List<ContactInfo> call() throws Exception {
                // The capacity of 6 only sizes the list at the start. The list grows past it when
                // more rows exist.
                List<ContactInfo> ret = new ArrayList<>(6);
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, "active_dt desc", null);
                while (cursor.moveToNext()) {
                    String account = cursor.getString(cursor.getColumnIndex(Columns.ACCOUNT));
                    int accountKind = cursor.getInt(cursor.getColumnIndex(Columns.ACCOUNT_TYPE));
                    String pwd = cursor.getString(cursor.getColumnIndex(Columns.PWD));
                    int userId = cursor.getInt(cursor.getColumnIndex(Columns.USER_ID));
                    String userName = cursor.getString(cursor.getColumnIndex(Columns.USER_NAME));

                    ContactInfo info = new ContactInfo(userId, userName, account, accountKind, pwd);
                    ret.add(info);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return ret;
            }
        });
    }

    /**
     * A null account is ignored and nothing is submitted. Otherwise the row is built and written
     * inside the submitted task, with active_dt set to the current time so this account comes
     * first in getAccounts.
     */
    public void saveAccount(final ContactInfo account) {
        if (account == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                contentValues.put(Columns.ACCOUNT, account.getName());
                contentValues.put(Columns.ACCOUNT_TYPE, account.getKind());
                contentValues.put(Columns.PWD, account.getAvatarUrl());
                // Dividing milliseconds by 1000 keeps whole seconds, so 5250 ms is stored as 5.
                // The same unit is used in clearActiveUser and updateActiveTime.
                contentValues.put(Columns.ACTIVE_DT, System.currentTimeMillis() / 1000);
                contentValues.put(Columns.USER_ID, account.getUserId());
                contentValues.put(Columns.USER_NAME, account.getAlias());
                // Because user_id is the primary key, replace deletes any existing row with the
                // same user_id before inserting. Every column of that row therefore comes from
                // these values, not only the changed ones.
                mSQLiteDatabase.replace(TABLE_NAME, null, contentValues);
            }
        });
    }

    /**
     * Writes a row keyed by user_id 0 that carries only the current time. replace overwrites any
     * earlier user_id 0 row, and the other columns of that row are left null.
     */
    public void clearActiveUser() {
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                contentValues.put(Columns.USER_ID, 0);
                contentValues.put(Columns.ACTIVE_DT, System.currentTimeMillis() / 1000);
                mSQLiteDatabase.replace(TABLE_NAME, null, contentValues);
            }
        });
    }

    /**
     * Returns false without touching the database for a null card or a card of type 2. Otherwise
     * it returns true only when at least one row with that user_id had its name changed.
     */
    public boolean updateUserName(final UserCard userCard) {
        if (userCard == null) {
            return false;
        }
        if (userCard.getCardType() == 2) {
            return false;
        }
        return submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String where = Columns.USER_ID + " = " + userCard.getUserId();
                ContentValues values = new ContentValues();
                values.put(Columns.USER_NAME, userCard.getUserName());
                // update returns the number of rows it changed. Comparing with 0 turns that count
                // into the result.
                return mSQLiteDatabase.update(TABLE_NAME, values, where, null) > 0;
            }
        });
    }

    /**
     * Deletes every row that matches both the account name and the type, both passed as bound
     * arguments. The method returns true whether or not a row matched.
     */
    public boolean deleteAccount(final String account, final int accountKind) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = Columns.ACCOUNT + " = ? and " + Columns.ACCOUNT_TYPE + " = ?";
                mSQLiteDatabase.delete(TABLE_NAME, whereClause, new String[]{account, String.valueOf(accountKind)});
            }
        });
        return true;
    }

    /**
     * A null account returns false. Otherwise getName is used as the account and getKind as the
     * type.
     */
    public boolean deleteAccount(ContactInfo account) {
        if (account != null) {
            deleteAccount(account.getName(), account.getKind());
            return true;
        }
        return false;
    }

    /**
     * 清除用户密码
     *
     * @param account     要清除密码的账号
     * @param accountKind 账号的类型
     */
    public boolean clearPassword(final String account, final int accountKind) {
        // The work is passed to submit as a lambda, and true is returned straight away, whatever
        // the update does.
        submit(() -> clearPasswordNow(account, accountKind));

        return true;
    }

    /**
     * Sets pwd to an empty string and keeps the row, so the account still shows in getAccounts.
     * Only rows matching both name and type change.
     */
    private void clearPasswordNow(String account, int accountKind){
        String[] whereArgs = new String[]{account, String.valueOf(accountKind)};
        String where = Columns.ACCOUNT + " = ? and " + Columns.ACCOUNT_TYPE + " = ?";
        ContentValues values = new ContentValues();
        values.put(Columns.PWD, "");
        mSQLiteDatabase.update(TABLE_NAME, values, where, whereArgs);
    }

    /**
     * A null account returns false. Otherwise the account is matched by getName and getKind.
     */
    public boolean clearPassword(ContactInfo account) {
        if (account != null) {
            clearPassword(account.getName(), account.getKind());
            return true;
        }
        return false;
    }

    /**
     * Unlike clearPassword, this matches the row by user_id, not by account name and type.
     */
    public void updatePassword(final int userId, final String newPassword) {
        submit(() -> updatePasswordNow(userId, newPassword));
    }

    private void updatePasswordNow(int userId, String newPassword){
        String[] whereArgs = new String[]{String.valueOf(userId)};
        String where = Columns.USER_ID + "=?";
        ContentValues values = new ContentValues();
        values.put(Columns.PWD, newPassword);
        mSQLiteDatabase.update(TABLE_NAME, values, where, whereArgs);
    }

    /**
     * A null account submits nothing but still returns true.
     */
    public boolean markActive(final ContactInfo account) {
        if (account != null) {
            submit(() -> updateActiveTime(account));
        }
        return true;
    }

    /**
     * Refreshes active_dt in seconds, which moves the account to the front of getAccounts and away
     * from getOldestAccount.
     */
    private void updateActiveTime(ContactInfo account){
        String[] whereArgs = new String[]{String.valueOf(account.getUserId())};
        String where = Columns.USER_ID + "=?";
        ContentValues values = new ContentValues();
        values.put(Columns.ACTIVE_DT, System.currentTimeMillis() / 1000);
        mSQLiteDatabase.update(TABLE_NAME, values, where, whereArgs);
    }

    /**
     * Counts all rows through the inherited getLineCount.
     */
    public int countAccounts() {
        return getLineCount();
    }

    /**
     * String.valueOf turns a null name into the text "null", so a null input looks for an account
     * literally named that. Example: O'Neil becomes the literal 'O''Neil'.
     */
    public boolean hasAccount(String name) {
        // quotes in the name are doubled so they cannot end the SQL literal
        return getLineCount(Columns.ACCOUNT + " = '" + String.valueOf(name).replace("'", "''") + "'") > 0;
    }

    /**
     * 表字段
     */
    public interface Columns {
        /**
         * 账号名
         */
        String ACCOUNT = "account";

        /**
         * 账号的种类
         */
        String ACCOUNT_TYPE = "account_type";

        /**
         * 登录密码
         */
        String PWD = "pwd";

        /**
         * 这个账号上次活动的时间
         */
        String ACTIVE_DT = "active_dt";

        /**
         * 用户id
         */
        String USER_ID = "user_id";

        /**
         * 用户名
         */
        String USER_NAME = "user_name";
    }
}
