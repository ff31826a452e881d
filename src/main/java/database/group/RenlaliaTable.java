/*
 * Caches user profiles in t_renlalia, one row per user_id, and serves them back in pages of at
 * most 24 rows, newest insert_dt first. saveUsers upserts a batch. The three query methods filter
 * by gender, optionally with a grade limit or an area pattern, and use insertDate as the page
 * boundary. deleteByGender clears one gender, or with 0 the whole table. The version 6 and 20
 * hooks add columns that createTable already declares, so each ALTER sits in a try that only
 * prints failures.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import renlalia.model.Renlalia;

/**
 * 玩友数据表
 */
public class RenlaliaTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_renlalia";
    }

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues args = new ContentValues();
        args.put("user_id", "integer");
        args.put("gender", "integer");
        args.put("birthday", "text");
        args.put("insert_dt", "bigint");
        args.put("user_name", "text");
        args.put("field_area", "text");
        args.put("field_voice_intro", "integer");
        args.put("grade", "integer");
        // user_id is the only key, so saving a user again overwrites the earlier profile.
        DatabaseUtil.createTable(sqLiteDatabase, getTableName(), args, "primary key(user_id)");
    }

    @Override
    public void upgradeTableToV3(SQLiteDatabase database) {
        // Despite the method name, this drops t_home through the member handle rather than the
        // passed database, then builds t_renlalia from scratch with the full current column set.
        mSQLiteDatabase.execSQL("DROP TABLE t_home");
        createTable(database);
        AppLogger.d(TAG, "upgrade for v2.");
    }

    @Override
    public void upgradeTableToV6(SQLiteDatabase database) {
        // On a table built by createTable both columns already exist. The first ALTER then throws
        // and the second is skipped by the same catch, and nothing is missing as a result.
        try {
            // Existing rows get '' for field_area and 0 for field_voice_intro.
            database.execSQL("alter table " + getTableName() + " add column field_area text default ''");
            database.execSQL("alter table " + getTableName() + " add column field_voice_intro" +
                    " integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_renlalia upgrade from v5 to v6.");
    }

    @Override
    public void upgradeTableToV20(SQLiteDatabase database) {
        try {
            // Existing rows get grade 0.
            database.execSQL("alter table " + getTableName() + " add column grade integer default 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_renlalia upgrade from v19 to v20.");
    }

    /**
     * 保存玩友信息
     *
     * @param wanyousInfo 玩友信息
     */
    public void saveUsers(final List<Renlalia> wanyousInfo) {
        // A null or empty list returns without submitting.
        if (wanyousInfo == null || wanyousInfo.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                Renlalia userInfo;
                // count is read once when the loop starts, so the list must not shrink while this
                // runs or get(i) goes out of range.
                for (int i = 0, count = wanyousInfo.size(); i < count; i++) {
                    userInfo = wanyousInfo.get(i);
                    ContentValues args = new ContentValues();
                    args.put("user_id", userInfo.getUserId());
                    args.put("user_name", userInfo.getUserName());
                    args.put("gender", userInfo.getGender());
                    args.put("birthday", userInfo.getBirthday());
                    args.put("insert_dt", userInfo.getInsertDate());
                    args.put("field_area", userInfo.getArea());
                    args.put("field_voice_intro", userInfo.getVoiceIntroState());
                    // The grade column holds getOnlineMinutes. The queries filter on it as grade
                    // and read it back through setOnlineMinutes.
                    args.put("grade", userInfo.getOnlineMinutes());

                    // replace upserts on user_id and writes insert_dt again, so a re-saved user
                    // sorts by its new insert date in later pages.
                    mSQLiteDatabase.replace(getTableName(), null, args);
                }
            }
        });
    }

    /**
     * 根据性别，玩友等级，插入日期查询玩友信息
     *
     * @param gender     性别信息
     * @param grade      查询等级数
     * @param insertDate 查询插入时间
     * @return 列表信息
     */
    public List<Renlalia> queryByGenderGradeBefore(final int gender,
                                                 final long grade, final long insertDate) {
        return submit(new Callable<List<Renlalia>>() {
            @Override
            public List<Renlalia> call() throws Exception {
                List<Renlalia> wanyousInfo = new ArrayList<>();

                StringBuilder conditionSelection = new StringBuilder();
                // Builds "gender = ? AND grade < ?". The grade bound is exclusive, so grade 10
                // returns rows graded 0 through 9.
                conditionSelection.append("gender").append(" = ? AND ")
                        .append("grade").append(" < ?");

                String[] selectionArgs = {String.valueOf(gender), String.valueOf(grade)};
                // insertDate 0 asks for the first page. Any other value keeps only rows inserted
                // strictly before it, so passing the last row's insert_dt from one page fetches
                // the next page.
                if (insertDate != 0) {
                    conditionSelection.append(" and ").append("insert_dt").append(" < ?");
                    // The argument array is rebuilt so that its three values line up with the
                    // three placeholders.
                    selectionArgs = new String[]{String.valueOf(gender), String.valueOf(grade),
                            String.valueOf(insertDate)};
                }

                Cursor result = mSQLiteDatabase.query(getTableName(),
                        null, conditionSelection.toString(), selectionArgs, null, null,
                        "insert_dt DESC", "0,24");
                int userId, userGender, voiceIntroState, userGrade;
                String birthday, userName, userArea;
                long userInsertDate;
                // The same row-to-Renlalia mapping appears in each of the three query methods, so
                // a column change must be made in all of them.
                while (result.moveToNext()) {
                    userId = result.getInt(result.getColumnIndex("user_id"));
                    userName = result.getString(result.getColumnIndex("user_name"));
                    userGender = result.getInt(result.getColumnIndex("gender"));
                    birthday = result.getString(result.getColumnIndex("birthday"));
                    userArea = result.getString(result.getColumnIndex("field_area"));
                    voiceIntroState = result.getInt(result.getColumnIndex("field_voice_intro"));
                    userInsertDate = result.getLong(result.getColumnIndex("insert_dt"));
                    userGrade = result.getInt(result.getColumnIndex("grade"));
                    Renlalia user = new Renlalia();
                    user.setUserId(userId);
                    user.setUserName(userName);
                    user.setGender(userGender);
                    user.setBirthday(birthday);
                    user.setArea(userArea);
                    user.setVoiceIntroState(voiceIntroState);
                    user.setInsertDate(userInsertDate);
                    user.setOnlineMinutes(userGrade);
                    wanyousInfo.add(user);
                }
                if (result != null) {
                    result.close();
                }
                // Nothing matching gives an empty list.
                return wanyousInfo;
            }
        });
    }

    /**
     * 根据性别，插入时间查询玩友信息
     *
     * @param gender     性别
     * @param insertDate 插入时间
     * @return 玩友列表
     */
    public List<Renlalia> queryByGenderBefore(final int gender, final long insertDate) {
        return submit(new Callable<List<Renlalia>>() {
            @Override
            public List<Renlalia> call() throws Exception {
                List<Renlalia> wanyousInfo = new ArrayList<>();
                Cursor result;
                String conditionSelection;
                String[] selectionArgs;
                // Same page rule as above, but with no grade limit. For example, gender 2 with
                // insertDate 1000 binds "2" and "1000", while insertDate 0 binds only "2".
                if (insertDate != 0) {
                    conditionSelection = "gender = ? AND insert_dt < ?";
                    selectionArgs = new String[]{String.valueOf(gender), String.valueOf(insertDate)};
                } else {
                    conditionSelection = "gender = ?";
                    selectionArgs = new String[]{String.valueOf(gender)};
                }

                result = mSQLiteDatabase.query(getTableName(),
                        null, conditionSelection, selectionArgs, null, null,
                        "insert_dt DESC", "0,24");

                int userId, userGender, voiceIntroState, userGrade;
                String birthday, userArea, userName;
                long userInsertDate;
                while (result.moveToNext()) {
                    userId = result.getInt(result.getColumnIndex("user_id"));
                    userName = result.getString(result.getColumnIndex("user_name"));
                    userGender = result.getInt(result.getColumnIndex("gender"));
                    birthday = result.getString(result.getColumnIndex("birthday"));
                    userArea = result.getString(result.getColumnIndex("field_area"));
                    voiceIntroState = result.getInt(result.getColumnIndex("field_voice_intro"));
                    userInsertDate = result.getLong(result.getColumnIndex("insert_dt"));
                    userGrade = result.getInt(result.getColumnIndex("grade"));
                    Renlalia user = new Renlalia();
                    user.setUserId(userId);
                    user.setUserName(userName);
                    user.setGender(userGender);
                    user.setBirthday(birthday);
                    user.setArea(userArea);
                    user.setVoiceIntroState(voiceIntroState);
                    user.setInsertDate(userInsertDate);
                    user.setOnlineMinutes(userGrade);
                    wanyousInfo.add(user);
                }
                if (result != null) {
                    result.close();
                }
                return wanyousInfo;
            }
        });
    }

    /**
     * 根据地区查询对应的玩友信息
     *
     * @param gender     性别
     * @param area       查询地区
     * @param insertDate 插入时间
     * @return 玩友列表
     */
    public List<Renlalia> queryByGenderArea(final int gender,
                                          final String area, final long insertDate) {
        return submit(new Callable<List<Renlalia>>() {
            @Override
            public List<Renlalia> call() throws Exception {
                List<Renlalia> wanyousInfo = new ArrayList<>();

                StringBuilder conditionSelection = new StringBuilder();
                // area is bound as the LIKE pattern exactly as passed, so the caller supplies any
                // % or _ wildcards. Without them it must match the whole field, ignoring ASCII
                // case.
                conditionSelection.append("gender").append(" = ? and ")
                        .append("field_area").append(" LIKE ?");

                String[] selectionArgs = {String.valueOf(gender), area};
                if (insertDate != 0) {
                    conditionSelection.append(" and ").append("insert_dt").append(" < ?");
                    // The array grows to three values so that the added insert_dt placeholder has
                    // its argument.
                    selectionArgs = new String[]{String.valueOf(gender), area, String.valueOf(insertDate)};
                }

                Cursor result = mSQLiteDatabase.query(getTableName(),
                        null, conditionSelection.toString(), selectionArgs, null, null,
                        "insert_dt DESC", "0,24");
                int userId, userGender, voiceIntroState, userGrade;
                String birthday, userName, userArea;
                long userInsertDate;
                while (result.moveToNext()) {
                    userId = result.getInt(result.getColumnIndex("user_id"));
                    userName = result.getString(result.getColumnIndex("user_name"));
                    userGender = result.getInt(result.getColumnIndex("gender"));
                    birthday = result.getString(result.getColumnIndex("birthday"));
                    userArea = result.getString(result.getColumnIndex("field_area"));
                    voiceIntroState = result.getInt(result.getColumnIndex("field_voice_intro"));
                    userInsertDate = result.getLong(result.getColumnIndex("insert_dt"));
                    userGrade = result.getInt(result.getColumnIndex("grade"));
                    Renlalia user = new Renlalia();
                    user.setUserId(userId);
                    user.setUserName(userName);
                    user.setGender(userGender);
                    user.setBirthday(birthday);
                    user.setArea(userArea);
                    user.setVoiceIntroState(voiceIntroState);
                    user.setInsertDate(userInsertDate);
                    user.setOnlineMinutes(userGrade);
                    wanyousInfo.add(user);
                }
                if (result != null) {
                    result.close();
                }
                return wanyousInfo;
            }
        });
    }

    /**
     * 删除玩友列表数据，性别为0时删除全部
     *
     * @param gender 性别
     */
    public void deleteByGender(final int gender) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Here gender 0 acts as a wildcard: it deletes every row, not the rows whose
                // gender is 0.
                if (gender == 0) {
                    mSQLiteDatabase.delete(getTableName(), null, null);
                } else {
                    StringBuilder conditionSelection = new StringBuilder();
                    // gender is an int appended into the where clause itself, so the call passes
                    // no argument array.
                    conditionSelection.append("gender").append(" = ").append(gender);
                    mSQLiteDatabase.delete(getTableName(), conditionSelection.toString(), null);
                }
            }
        });
    }
}
