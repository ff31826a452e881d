/*
 * Stores user profile cards in the SQLite table t_card_info, one row per user_id, and converts
 * rows to and from UserCard objects. The load, save and update methods hand their work as a
 * Callable or Runnable to submit, inherited from DataTable, and run it against mSQLiteDatabase;
 * the Callable forms return their result through submit. saveUserCard rewrites a whole row while
 * keeping the row's stored relation JSON. insertRelation and updateUserCard change selected
 * columns of a row that must already exist, and relationJson parses that JSON back into friend
 * lists when cards are loaded. createTable builds the current schema, and the upgradeTableToVxx
 * methods bring older tables forward by dropping the table or adding columns.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link cn.velmeria.common.torvedor.base.model.UserCard}用户卡片表。
 */
public class TableUserCard extends DataTable {

    /**
     * Table name shared by createTable, every query, the upgrade SQL and getTableName.
     */
    public static final String TABLE_CARD_INFO = "t_card_info";
    public static final String FIELD_USER_ID = "user_id";   //用户id
    public static final String FIELD_USER_NAME = "user_name";   //用户昵称
    public static final String FIELD_USER_GENDER = "user_gender";   //用户性别
    public static final String FIELD_USER_BIRTHDAY = "user_birthday";   //生日
    public static final String FIELD_USER_AREA = "user_area";   //地区
    public static final String FIELD_USER_SIGNATURE = "user_signature";   //个性签名
    public static final String FIELD_USER_AVATAR_STATE = "user_avatar_state";   //是否上传头像标志
    public static final String FIELD_USER_VOICE_INTRO = "user_voice_intro";   //是否上传语音简介标志
    public static final String FIELD_USER_GRADE = "user_grade";   //用户等级
    public static final String FIELD_USER_EX_WEALTH = "user_ex_wealth";   //土豪值
    public static final String FIELD_USER_EX_LAST_LOGIN_DT = "user_ex_last_login_dt";   //最近上线时间
    public static final String FIELD_CHAT_OPEN_STATE = "chat_open_state";   //聊天开关
    public static final String FIELD_CALL_STATE = "call_state";   //电话开关
    public static final String FIELD_CALLEE_COUNT = "callee_count";   //被叫数
    public static final String FIELD_CALLEE_ANSWER_COUNT = "callee_answer_count";   //接听数
    /**
     * Token is declared as an integer column and is read and written through int accessors.
     */
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_USER_SUPER_ACCOUNT = "super_account";
    public static final String FIELD_LABEL_SIGN = "label_sign"; //最新签名标签
    public static final String FIELD_LAST_REFRESH_DT = "last_refresh_dt"; //最近更新时间
    public static final String FIELD_RELATION_INFO = "relation_info"; //关注和粉丝
    public static final String FIELD_CHARM = "charm";  //魅力值
    public static final String FIELD_CONTRIBUTE = "contribute";  //贡献值

    @Override
    public void createTable(SQLiteDatabase db) {
        // This ContentValues is a schema, not a row: each key is a column name and each value is
        // its SQL type, passed to DatabaseUtil.createTable together with a primary key clause.
        ContentValues userCardMap = new ContentValues();
        userCardMap.put(FIELD_USER_ID, "integer");
        userCardMap.put(FIELD_USER_NAME, "text");
        userCardMap.put(FIELD_USER_GENDER, "integer");
        userCardMap.put(FIELD_USER_BIRTHDAY, "integer");
        userCardMap.put(FIELD_USER_AREA, "text");
        userCardMap.put(FIELD_USER_SIGNATURE, "text");
        userCardMap.put(FIELD_USER_AVATAR_STATE, "integer");
        userCardMap.put(FIELD_USER_VOICE_INTRO, "integer");
        userCardMap.put(FIELD_USER_GRADE, "integer");
        userCardMap.put(FIELD_USER_EX_WEALTH, "bigint");
        userCardMap.put(FIELD_USER_EX_LAST_LOGIN_DT, "integer");
        userCardMap.put(FIELD_CHAT_OPEN_STATE, "integer");
        userCardMap.put(FIELD_CALL_STATE, "integer");
        userCardMap.put(FIELD_CALLEE_COUNT, "integer");
        userCardMap.put(FIELD_CALLEE_ANSWER_COUNT, "integer");
        userCardMap.put(FIELD_TOKEN, "integer");
        userCardMap.put(FIELD_USER_SUPER_ACCOUNT, "integer");
        userCardMap.put(FIELD_LABEL_SIGN, "text");
        userCardMap.put(FIELD_LAST_REFRESH_DT, "bigint");
        userCardMap.put(FIELD_RELATION_INFO, "text");
        userCardMap.put(FIELD_CHARM, "integer");
        userCardMap.put(FIELD_CONTRIBUTE, "integer");

        // Making user_id the primary key is what lets saveUserCard's replace() overwrite an
        // existing card instead of adding a second row for the same user.
        DatabaseUtil.createTable(db, TABLE_CARD_INFO, userCardMap, "primary key(" + FIELD_USER_ID + ")");
    }

    public List<UserCard> loadAllUserCard() {
        return submit(new Callable<List<UserCard>>() {
            @Override
            public List<UserCard> call() {
                // 1000L * 60 * 60 * 24 * 7 = 604,800,000 ms, which is seven days; the L keeps the
                // product in long arithmetic. With now = 1,000,000,000,000, expireDt =
                // 999,395,200,000.
                long expireDt = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 7;
                String where = FIELD_LAST_REFRESH_DT + " < " + expireDt;
                // Expired cards are purged before reading, so loading removes from storage every
                // card whose last_refresh_dt is more than seven days old. Rows still holding 0
                // there, the default added by upgradeTableToV20, are deleted on the first load.
                mSQLiteDatabase.delete(TABLE_CARD_INFO, where, null);

                List<UserCard> userCardList = new ArrayList<>();
                // Cards are returned newest refresh first, capped at 1000 rows; older cards beyond
                // that cap stay in the table but are not returned.
                String sql = "select * from " + TABLE_CARD_INFO + " order by " + FIELD_LAST_REFRESH_DT + " desc limit " + 1000;
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    // Column indexes are looked up by name for each row, so the column order
                    // produced by select * does not matter.
                    int userId = cursor.getInt(cursor.getColumnIndex(FIELD_USER_ID));
                    String userName = cursor.getString(cursor.getColumnIndex(FIELD_USER_NAME));
                    int genderType = cursor.getInt(cursor.getColumnIndex(FIELD_USER_GENDER));
                    int birthday = cursor.getInt(cursor.getColumnIndex(FIELD_USER_BIRTHDAY));
                    String area = cursor.getString(cursor.getColumnIndex(FIELD_USER_AREA));
                    String signature = cursor.getString(cursor.getColumnIndex(FIELD_USER_SIGNATURE));
                    int avatarState = cursor.getInt(cursor.getColumnIndex(FIELD_USER_AVATAR_STATE));
                    int voiceIntroState = cursor.getInt(cursor.getColumnIndex(FIELD_USER_VOICE_INTRO));
                    int lastLoginDT = cursor.getInt(cursor.getColumnIndex(FIELD_USER_EX_LAST_LOGIN_DT));
                    int token = cursor.getInt(cursor.getColumnIndex(FIELD_TOKEN));
                    int chatState = cursor.getInt(cursor.getColumnIndex(FIELD_CHAT_OPEN_STATE));
                    int callState = cursor.getInt(cursor.getColumnIndex(FIELD_CALL_STATE));
                    int calleeCount = cursor.getInt(cursor.getColumnIndex(FIELD_CALLEE_COUNT));
                    int calleeAnswerCount = cursor.getInt(cursor.getColumnIndex(FIELD_CALLEE_ANSWER_COUNT));
                    String labelSign = cursor.getString(cursor.getColumnIndex(FIELD_LABEL_SIGN));
                    // last_refresh_dt is read as a long; it is the value that orders and expires
                    // cards in this method.
                    long lastRefreshDT = cursor.getLong(cursor.getColumnIndex(FIELD_LAST_REFRESH_DT));
                    String relationJson = cursor.getString(cursor.getColumnIndex(FIELD_RELATION_INFO));

                    UserCard userCard = new UserCard(userId);
                    userCard.setUserName(userName);
                    userCard.setGenderType(genderType);
                    userCard.setBirthday(birthday);
                    userCard.setArea(area);
                    userCard.setSignature(signature);
                    userCard.setAvatarState(avatarState);
                    userCard.setVoiceIntroState(voiceIntroState);
                    userCard.setLastLoginDT(lastLoginDT);
                    userCard.setToken(token);
                    userCard.setChatOpenState(chatState);
                    userCard.setCallState(callState);
                    userCard.setCalleeCount(calleeCount);
                    userCard.setCalleeAnswerCount(calleeAnswerCount);
                    userCard.setLabelSign(labelSign);
                    userCard.setLastRefreshDT(lastRefreshDT);
                    // A null, empty or malformed relation_info yields an empty list, never null.
                    userCard.setUserRelationList(relationJson(relationJson));
                    userCardList.add(userCard);
                }

                if (cursor != null) {
                    cursor.close();
                }
                // The list is empty when no card survives the purge.
                return userCardList;
            }
        });
    }

    public UserCard loadUserCard(final int userId) {
        return submit(new Callable<UserCard>() {
            @Override
            public UserCard call() {
                UserCard userCard = null;
                String where = FIELD_USER_ID + " = " + userId;
                Cursor cursor = mSQLiteDatabase.query(TABLE_CARD_INFO, null, where, null, null, null, null);
                // user_id is the primary key, so at most one row matches and only that row is
                // read; userCard stays null when the user has no stored card.
                if (cursor.moveToNext()) {
                    String userName = cursor.getString(cursor.getColumnIndex(FIELD_USER_NAME));
                    int genderType = cursor.getInt(cursor.getColumnIndex(FIELD_USER_GENDER));
                    int birthday = cursor.getInt(cursor.getColumnIndex(FIELD_USER_BIRTHDAY));
                    String area = cursor.getString(cursor.getColumnIndex(FIELD_USER_AREA));
                    String signature = cursor.getString(cursor.getColumnIndex(FIELD_USER_SIGNATURE));
                    int avatarState = cursor.getInt(cursor.getColumnIndex(FIELD_USER_AVATAR_STATE));
                    int voiceIntroState = cursor.getInt(cursor.getColumnIndex(FIELD_USER_VOICE_INTRO));
                    int grade = cursor.getInt(cursor.getColumnIndex(FIELD_USER_GRADE));
                    long wealth = cursor.getLong(cursor.getColumnIndex(FIELD_USER_EX_WEALTH));
                    int lastLoginDT = cursor.getInt(cursor.getColumnIndex(FIELD_USER_EX_LAST_LOGIN_DT));
                    int token = cursor.getInt(cursor.getColumnIndex(FIELD_TOKEN));
                    int chatState = cursor.getInt(cursor.getColumnIndex(FIELD_CHAT_OPEN_STATE));
                    int callState = cursor.getInt(cursor.getColumnIndex(FIELD_CALL_STATE));
                    int calleeCount = cursor.getInt(cursor.getColumnIndex(FIELD_CALLEE_COUNT));
                    int calleeAnswerCount = cursor.getInt(cursor.getColumnIndex(FIELD_CALLEE_ANSWER_COUNT));
                    int superAccount = cursor.getInt(cursor.getColumnIndex(FIELD_USER_SUPER_ACCOUNT));
                    String labelSign = cursor.getString(cursor.getColumnIndex(FIELD_LABEL_SIGN));
                    long lastRefreshDT = cursor.getLong(cursor.getColumnIndex(FIELD_LAST_REFRESH_DT));
                    String relationJson = cursor.getString(cursor.getColumnIndex(FIELD_RELATION_INFO));
                    int charm = cursor.getInt(cursor.getColumnIndex(FIELD_CHARM));
                    int contribute = cursor.getInt(cursor.getColumnIndex(FIELD_CONTRIBUTE));

                    // The card is built from the userId argument, which equals the stored column
                    // value because of the where clause.
                    userCard = new UserCard(userId);
                    userCard.setUserName(userName);
                    userCard.setGenderType(genderType);
                    userCard.setBirthday(birthday);
                    userCard.setArea(area);
                    userCard.setSignature(signature);
                    userCard.setAvatarState(avatarState);
                    userCard.setVoiceIntroState(voiceIntroState);
                    userCard.setLastLoginDT(lastLoginDT);
                    userCard.setToken(token);
                    userCard.setChatOpenState(chatState);
                    userCard.setCallState(callState);
                    userCard.setCalleeCount(calleeCount);
                    userCard.setCalleeAnswerCount(calleeAnswerCount);
                    userCard.setLabelSign(labelSign);
                    userCard.setLastRefreshDT(lastRefreshDT);
                    userCard.setUserRelationList(relationJson(relationJson));
                }

                if (cursor != null) {
                    cursor.close();
                }
                return userCard;
            }
        });
    }

    public void saveUserCard(final UserCard userCard) {
        // A null card is ignored before anything is submitted.
        if (userCard == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues userCardValues = new ContentValues();
                userCardValues.put(FIELD_USER_ID, userCard.getUserId());
                userCardValues.put(FIELD_USER_NAME, userCard.getUserName());
                userCardValues.put(FIELD_USER_GENDER, userCard.getGenderType());
                userCardValues.put(FIELD_USER_BIRTHDAY, userCard.getBirthday());
                userCardValues.put(FIELD_USER_AREA, userCard.getArea());
                userCardValues.put(FIELD_USER_SIGNATURE, userCard.getSignature());
                userCardValues.put(FIELD_USER_AVATAR_STATE, userCard.getAvatarState());
                userCardValues.put(FIELD_USER_VOICE_INTRO, userCard.getVoiceIntroState());
                userCardValues.put(FIELD_USER_GRADE, 0);
                userCardValues.put(FIELD_USER_EX_WEALTH, 0);
                userCardValues.put(FIELD_USER_EX_LAST_LOGIN_DT, userCard.getLastLoginDT());
                userCardValues.put(FIELD_CHAT_OPEN_STATE, userCard.getChatOpenState());
                userCardValues.put(FIELD_CALL_STATE, userCard.getCallState());
                userCardValues.put(FIELD_CALLEE_COUNT, userCard.getCalleeCount());
                userCardValues.put(FIELD_CALLEE_ANSWER_COUNT, userCard.getCalleeAnswerCount());
                userCardValues.put(FIELD_LABEL_SIGN, userCard.getLabelSign());
                userCardValues.put(FIELD_TOKEN, userCard.getToken());
                userCardValues.put(FIELD_USER_SUPER_ACCOUNT, 0);
                userCardValues.put(FIELD_LAST_REFRESH_DT, userCard.getLastRefreshDT());
                userCardValues.put(FIELD_CHARM, 0);
                userCardValues.put(FIELD_CONTRIBUTE, 0);
                // Reads the current relation_info for this user so the replace below can carry it
                // over; the id is passed as a bound ? argument in text form.
                Cursor cursor = mSQLiteDatabase.query(TABLE_CARD_INFO, new String[]{FIELD_RELATION_INFO},
                        FIELD_USER_ID + " = ?", new String[]{String.valueOf(userCard.getUserId())}, null, null, null);
                // When the user has no row yet, relation_info is left out of the values, so the
                // inserted row gets that column's default value.
                if (cursor.moveToNext()) {
                    userCardValues.put(FIELD_RELATION_INFO, cursor.getString(0));
                }
                cursor.close();
                // replace() removes any row with the same user_id primary key and inserts a fresh
                // one. Columns written here as constant 0 (grade, wealth, super account, charm,
                // contribute) therefore always end up 0 after a save, whatever updateUserCard
                // stored earlier. relation_info is copied from the existing row, so the stored
                // relation list is kept.
                mSQLiteDatabase.replace(TABLE_CARD_INFO, null, userCardValues);
            }
        });
    }

    /**
     * 插入关注和粉丝对象到数据库(单个插入)
     */
    public void insertRelation(final int userId, final List<UserRelationFriend> userFriendList) {
        // A null list is ignored, but an empty list is still written, as an object holding an
        // empty relation_info array.
        if (userFriendList == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    for (UserRelationFriend relationFriend : userFriendList) {
                        // Each friend is serialised by UserCard.userRelationToJsonObj;
                        // relationJson reads the entries back through the keys uid, rt and rr.
                        JSONObject jsonObject = UserCard.userRelationToJsonObj(relationFriend);
                        jsonArray.put(jsonObject);
                    }
                    // The array is wrapped in an object under the key relation_info, which is the
                    // shape relationJson expects, for example {"relation_info":[...]}.
                    object.put("relation_info", jsonArray);
                    String relation = object.toString();
                    ContentValues values = new ContentValues();
                    values.put(FIELD_RELATION_INFO, relation);
                    // The write goes through updateUserCard, which only changes an existing row,
                    // so nothing is stored if the user has no card yet.
                    updateUserCard(userId, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 转换关系对象列表
     */
    public ArrayList<UserRelationFriend> relationJson(String json) {
        // Both null and "" skip parsing and fall through to the empty list at the end.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getJSONArray throws when the key is missing or is not an array; that lands in
                // the catch, and an empty list is returned.
                JSONArray jsonArray = jsonObject.getJSONArray("relation_info");
                ArrayList<UserRelationFriend> relationFriendList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    UserRelationFriend relationFriend = new UserRelationFriend();
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Missing keys fall back to 0 through optInt and to "" through optString. For
                    // example, the entry {"uid":5} gives id 5, type 0 and remark "".
                    relationFriend.setRelationId(object.optInt("uid"));
                    relationFriend.setRelationType(object.optInt("rt"));
                    relationFriend.setRelationRemark(object.optString("rr"));
                    relationFriendList.add(relationFriend);
                }
                return relationFriendList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * 更新用户可选字段
     *
     * @param userId 用户Id
     * @param values 待更新的字段
     */
    public void updateUserCard(final int userId, final ContentValues values) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Only an existing row is changed. values may hold any subset of the columns, and
                // columns not in it keep their stored values.
                String where = FIELD_USER_ID + " = " + userId;
                mSQLiteDatabase.update(TABLE_CARD_INFO, values, where, null);
            }
        });
    }

    @Override
    public void upgradeTableToV11(SQLiteDatabase db) {
        // Dropping and recreating the table loses every stored card. The drop and the create share
        // one try, so if the drop throws, the table is not recreated by this step either.
        try {
            String sql = "drop table " + TABLE_CARD_INFO;
            db.execSQL(sql);
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_card_info upgrade from v9 to v10.");
    }

    @Override
    public void upgradeTableToV13(SQLiteDatabase db) {
        try {
            // Adding a column that already exists throws. The exception is printed and the upgrade
            // goes on, which is what happens on a table that createTable built with label_sign
            // already present.
            String sql = "alter table " + TABLE_CARD_INFO + " add column " + FIELD_LABEL_SIGN + " text default ''";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_card_info upgrade from v12 to v13.");
    }

    @Override
    public void upgradeTableToV19(SQLiteDatabase db) {
        try {
            // Existing rows receive 0 for super_account through the column default.
            String sql = "alter table " + TABLE_CARD_INFO + " add column " + FIELD_USER_SUPER_ACCOUNT + " integer default 0";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_card_info upgrade from v18 to v19.");
    }

    @Override
    public void upgradeTableToV20(SQLiteDatabase db) {
        try {
            // Both columns are added in one try, so if the first alter throws, relation_info is
            // not added by this step. Existing rows get last_refresh_dt 0, which is older than any
            // seven-day cutoff, so the next loadAllUserCard deletes them.
            String sql = "alter table " + TABLE_CARD_INFO + " add column " + FIELD_LAST_REFRESH_DT + " bigint default 0";
            db.execSQL(sql);
            sql = "alter table " + TABLE_CARD_INFO + " add column " + FIELD_RELATION_INFO + " text default ''";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_card_info upgrade from v19 to v20.");
    }

    @Override
    public void upgradeTableToV21(SQLiteDatabase db) {
        try {
            // Existing rows get 0 for charm and contribute. As in upgradeTableToV20, a failing
            // first alter skips the second.
            String sql = "alter table " + TABLE_CARD_INFO + " add column " + FIELD_CHARM + " integer default 0";
            db.execSQL(sql);
            sql = "alter table " + TABLE_CARD_INFO + " add column " + FIELD_CONTRIBUTE + " integer default 0";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d(TAG, "t_card_info upgrade from v20 to v21.");
    }

    @Override
    public String getTableName() {
        return TABLE_CARD_INFO;
    }
}
