/*
 * Stores one row per friend in t_friend_info, keyed by user_id, and maps rows to and from Friend
 * objects. Writes and the typed load run inside the inherited submit and use its mSQLiteDatabase
 * handle, while getChatBackground queries that handle directly. Saving replaces any row with the
 * same user id, so saving a friend twice keeps only the latest values. The v14 upgrade hook adds
 * the xing_friend column to older files in place.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.Combo3;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class TableFriend extends DataTable {

	private static final String	TABLE_FRIEND_INFO	= "t_friend_info";
	private static final String	FIELD_USER_ID		= "user_id";
	public static final String	FIELD_USER_NAME		= "user_name";
	private static final String	FIELD_FRIEND_TYPE	= "friend_type";
	private static final String	FIELD_ADD_TIME		= "add_time";
	private static final String FIELD_XING_FRIEND   = "xing_friend";
	/**
	 * Read only by getChatBackground, which expects each non-null value to be a JSON object
	 * holding bg_type and bg_data.
	 */
	@Deprecated
	private static final String	FIELD_CHAT_BG		= "chat_bg";

	@Override
	public String getTableName() {
		return TABLE_FRIEND_INFO;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(FIELD_USER_ID, "integer");
		values.put(FIELD_USER_NAME, "text");
		values.put(FIELD_FRIEND_TYPE, "integer");
		values.put(FIELD_ADD_TIME, "bigint");
		values.put(FIELD_XING_FRIEND, "integer");
		// user_id is the primary key, which is what lets replace in saveFriendInfo overwrite an
		// existing friend instead of adding a second row.
		DatabaseUtil.createTable(db, TABLE_FRIEND_INFO, values, "primary key(" + FIELD_USER_ID + ")");
	}

	@Override
	public void upgradeTableToV14(SQLiteDatabase db) {
		try {
			// Existing rows get 0 for xing_friend, so friends saved before v14 load with
			// isXingFriend 0; an error such as the column already existing is printed, and the log
			// line still runs.
			db.execSQL("alter table " + TABLE_FRIEND_INFO + " add column " + FIELD_XING_FRIEND + " int default 0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLogger.d(TAG, "t_friend_info upgrade from v13 to v14.");
	}

	@Override
	public void upgradeTableToV20(SQLiteDatabase db) {
	}

	/**
	 * A null friend is ignored; otherwise all five columns go through replace, so an existing row
	 * for the same user id is swapped out whole.
	 */
	public void saveFriendInfo(final Friend friend) {
		if (null == friend) {
			return;
		}
		submit(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put(FIELD_USER_ID, friend.getUserId());
				values.put(FIELD_USER_NAME, friend.getUserName());
				values.put(FIELD_FRIEND_TYPE, friend.getFriendType());
				values.put(FIELD_ADD_TIME, friend.getAddFriendTime());
				values.put(FIELD_XING_FRIEND, friend.getIsXingFriend());
				mSQLiteDatabase.replace(TABLE_FRIEND_INFO, null, values);
			}
		});
	}

	/**
	 * Nulls inside the list are skipped one by one, and an empty or null list submits nothing;
	 * each friend gets its own replace, so a list with two entries for user 7 leaves the second
	 * entry's values.
	 */
	public void saveFriendInfo(final List<Friend> friendList) {
		if (null == friendList || friendList.isEmpty()) {
			return;
		}
		submit(new Runnable() {
			@Override
			public void run() {
				for (Friend friend : friendList) {
					if (null == friend) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put(FIELD_USER_ID, friend.getUserId());
					values.put(FIELD_USER_NAME, friend.getUserName());
					values.put(FIELD_FRIEND_TYPE, friend.getFriendType());
					values.put(FIELD_ADD_TIME, friend.getAddFriendTime());
					values.put(FIELD_XING_FRIEND, friend.getIsXingFriend());
					mSQLiteDatabase.replace(TABLE_FRIEND_INFO, null, values);
				}
			}
		});
	}

	public void removeFriend(final int userId) {
		submit(new Runnable() {
			@Override
			public void run() {
				// The int is concatenated straight into the where clause, giving e.g. user_id =
				// 42; an id with no row deletes nothing.
				String selection = FIELD_USER_ID + " = " + userId;
				mSQLiteDatabase.delete(TABLE_FRIEND_INFO, selection, null);
			}
		});
	}

	public void updateFriend(final int userId, final ContentValues values) {
		submit(new Runnable() {
			@Override
			public void run() {
				// Only the columns present in values change, and their keys have to be column
				// names of this table, such as FIELD_USER_NAME.
				String selection = FIELD_USER_ID + " = " + userId;
				mSQLiteDatabase.update(TABLE_FRIEND_INFO, values, selection, null);
			}
		});
	}

	public void removeFriendByType(final int friendType) {
		submit(new Runnable() {
			@Override
			public void run() {
				// Deletes every friend of that type in one statement, e.g. friend_type = 2.
				String selection = FIELD_FRIEND_TYPE + " = " + friendType;
				mSQLiteDatabase.delete(TABLE_FRIEND_INFO, selection, null);
			}
		});
	}

	public List<Friend> loadAllFriendWithType(final int friendType) {
		return submit(new Callable<List<Friend>>() {
			@Override
			public List<Friend> call() throws Exception {
				List<Friend> friendList = new ArrayList<>();
				String selection = FIELD_FRIEND_TYPE + " = " + friendType;
				Cursor cursor = mSQLiteDatabase.query(TABLE_FRIEND_INFO, null, selection, null, null, null, null);
				while (cursor.moveToNext()) {
					int userId = cursor.getInt(cursor.getColumnIndex(FIELD_USER_ID));
					String userName = cursor.getString(cursor.getColumnIndex(FIELD_USER_NAME));
					long addTime = cursor.getLong(cursor.getColumnIndex(FIELD_ADD_TIME));
					int isXingFriend = cursor.getInt(cursor.getColumnIndex(FIELD_XING_FRIEND));
					Friend friend = new Friend(userId);
					friend.setUserName(userName);
					// friend_type is not read from the cursor; the argument is reused because the
					// selection already limits rows to that type.
					friend.setFriendType(friendType);
					friend.setAddFriendTime(addTime);
					friend.setIsXingFriend(isXingFriend);
					friendList.add(friend);
				}
				if (null != cursor) {
					cursor.close();
				}
				return friendList;
			}
		});
	}

	/**
	 * 获取所有的聊天背景
	 * @return List<Combo3<user_id, background_type, background_data>>
	 */
	public List<Combo3<Integer, Integer, String>> getChatBackground() {
		// Any failure, including malformed JSON or a missing bg_type or bg_data key, lands in the
		// catch, so the list holds only the entries gathered before it.
		List<Combo3<Integer, Integer, String>> backgroundParameters = new ArrayList<>();
		try {
			Cursor cursor = mSQLiteDatabase.query(TABLE_FRIEND_INFO, new String[]{FIELD_USER_ID, FIELD_CHAT_BG},
					FIELD_CHAT_BG + " is not NULL", null, null, null, null);
			while (cursor.moveToNext()) {
				String chatBg = cursor.getString(1);
				if (chatBg != null) {
					int userId = cursor.getInt(0);
					JSONObject jsonObject = new JSONObject(chatBg);
					int bgType = jsonObject.getInt("bg_type");
					String bgData = jsonObject.getString("bg_data");
					backgroundParameters.add(new Combo3<Integer, Integer, String>(userId, bgType, bgData));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backgroundParameters;
	}

}
