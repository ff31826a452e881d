/*
 * Stores PrivilegeInfo records in t_privilege_info as content, type and data columns.
 * savePrivileges appends rows, deletePrivilege removes rows whose three columns all match a given
 * info, and loadPrivileges reads every row back; each runs through submit. With no primary key, a
 * row is identified only by its three values.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import privilege.model.PrivilegeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PrivilegeInfoTable extends DataTable {

	@Override
	public String getTableName() {
		return "t_privilege_info";
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		ContentValues values = new ContentValues();

		values.put("content", "text");
		values.put("type", "tinyint");
		values.put("data", "text");

		// A null key clause means no primary key: saving the same info twice stores two rows, and
		// deletePrivilege then removes both.
		DatabaseUtil.createTable(db, "t_privilege_info", values, null);
	}

	@Override
	public void upgradeTableToV23(SQLiteDatabase db) {
		createTable(db);
	}

	public List<PrivilegeInfo> loadPrivileges() {
		return submit(new Callable<List<PrivilegeInfo>>() {

			@Override
			public List<PrivilegeInfo> call() throws Exception {
				// This call resolves to the anonymous class's method below, not the outer one, so
				// there is no nested submit.
				return loadPrivileges();
			}

			public List<PrivilegeInfo> loadPrivileges() throws Exception {
				List<PrivilegeInfo> privilegeInfos = new ArrayList<>();
				Cursor cursor = mSQLiteDatabase.query("t_privilege_info", null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					String content = cursor.getString(cursor.getColumnIndex("content"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					String data = cursor.getString(cursor.getColumnIndex("data"));

					PrivilegeInfo info = new PrivilegeInfo();
					// The content column feeds the title.
					info.setTitle(content);
					info.setType(type);
					info.setData(data);

					privilegeInfos.add(info);
				}
				cursor.close();
				return privilegeInfos;
			}

		});
	}

	public void savePrivileges(final List<PrivilegeInfo> infos) {
		// A null or empty list does nothing. Existing rows are never cleared here, so repeated
		// saves accumulate.
		if (infos == null || infos.isEmpty()) return;
		submit(new Runnable() {

			@Override
			public void run() {
				for (Object object : infos) {
					PrivilegeInfo info = (PrivilegeInfo) object;
					ContentValues values = new ContentValues();
					String content = info.getTitle();
					// The type column is written from getPrivilegeType while loading uses setType;
					// deletePrivilege matches on getPrivilegeType as well.
					int type = info.getPrivilegeType();
					String data = info.getData();

					values.put("content", content);
					values.put("type", type);
					values.put("data", data);
					mSQLiteDatabase.insert("t_privilege_info", null, values);
				}
			}
		});
	}

	public void deletePrivilege(final PrivilegeInfo info) {
		submit(new Runnable() {

			@Override
			public void run() {
				// The type is bound as text. Because the column's declared type contains INT,
				// SQLite compares it as a number, so "3" matches a stored 3.
				String[] args = {info.getTitle(), String.valueOf(info.getPrivilegeType()), info.getData()};
				mSQLiteDatabase.delete("t_privilege_info", "content = ? and type = ? and data = ?", args);
			}
		});
	}

}
