/*
 * Keeps the official chat menu entries (title, text and a numeric type) in
 * t_cfg_official_chat_menu. saveMenuItems only appends rows and clearMenu deletes them all, so a
 * full refresh needs clearMenu before saveMenuItems. loadMenuItems reads every row into an
 * OMMapSync keyed by type. Each operation runs through submit.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;
import cn.velmeria.lmkit.utils.OMMapSync;

import common.model2.OfficialChat;

import java.util.List;
import java.util.concurrent.Callable;

public class OfficialChatMenuTable extends DataTable {

	@Override
	public String getTableName() {
		return "t_cfg_official_chat_menu";
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("title", "text");
		values.put("text", "text");
		values.put("type", "integer");

		// There is no primary key, so saving the same entries again adds duplicate rows.
		DatabaseUtil.createTable(db, "t_cfg_official_chat_menu", values, null);
	}

	@Override
	public void upgradeTableToV17(SQLiteDatabase db) {
		createTable(db);
	}

	public void saveMenuItems(final List<OfficialChat> items) {
		if (items == null || items.isEmpty()) return;
		submit(new Runnable() {

			@Override
			public void run() {
				// Elements are not null-checked, so every item in the list must be non-null.
				for (OfficialChat officialChat : items) {
					ContentValues values = new ContentValues();
					values.put("title", officialChat.getTitle());
					values.put("text", officialChat.getText());
					values.put("type", officialChat.getType());
					mSQLiteDatabase.insert("t_cfg_official_chat_menu", null, values);
				}
			}
		});
	}

	public void clearMenu() {
		submit(new Runnable() {

			@Override
			public void run() {
				mSQLiteDatabase.delete("t_cfg_official_chat_menu", null, null);
			}
		});
	}

	public OMMapSync<Integer, OfficialChat> loadMenuItems() {
		return submit(new Callable<OMMapSync<Integer, OfficialChat>>() {

			@Override
			public OMMapSync<Integer, OfficialChat> call() throws Exception {
				// This call resolves to the anonymous class's own loadMenuItems below, not the
				// outer method.
				return loadMenuItems();
			}

			public OMMapSync<Integer, OfficialChat> loadMenuItems() throws Exception {
				OMMapSync<Integer, OfficialChat> items = new OMMapSync<>();
				Cursor cursor = mSQLiteDatabase.query("t_cfg_official_chat_menu", null, null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String text = cursor.getString(cursor.getColumnIndex("text"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					// Entries are keyed by type, so the map holds one key per distinct type value.
					items.put(type, new OfficialChat(title, type, text));
				}

				if (cursor != null) {
					cursor.close();
				}
				return items;
			}
		});
	}
}
