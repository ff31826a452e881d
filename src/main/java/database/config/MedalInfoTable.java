/*
 * Persists medal descriptions as TaskItem objects in t_medal_info. loadMedals reads every row into
 * a TaskItem, and saveMedals rewrites the table from a list, each through submit. The table has no
 * primary key, so rows differ only by content. The TaskItem properties do not follow the column
 * names, and the mapping is written twice, in the reader and the writer; the two must stay in step
 * for a saved item to load back unchanged.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import task.data.TaskItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MedalInfoTable extends DataTable {

	@Override
	public String getTableName() {
		return "t_medal_info";
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("medal_id", "integer");
		values.put("pre_medal_id", "integer");
		values.put("next_medal_id", "integer");
		values.put("weight", "tinyint");
		values.put("progess_type", "tinyint");
		values.put("name", "text");
		values.put("picture", "text");
		values.put("desc", "text");
		values.put("type", "tinyint");
		values.put("level", "tinyint");
		values.put("min_progess", "integer");
		values.put("max_progess", "integer");
		values.put("get_condition", "integer");
		values.put("prompt", "integer");
		values.put("unit", "text");
		values.put("upd_dt", "integer");

		// A null key clause means no primary key, so duplicate medal_id rows are allowed.
		DatabaseUtil.createTable(db, "t_medal_info", values, null);
	}

	@Override
	public void upgradeTableToV21(SQLiteDatabase db) {
		// Creating the table at version 21 gives it its full column list.
		createTable(db);
	}

	public List<TaskItem> loadMedals() {
		return submit(new Callable<List<TaskItem>>() {

			@Override
			public List<TaskItem> call() throws Exception {
				// This call resolves to the anonymous class's loadMedals below, not the outer
				// method, so no second submit happens.
				return loadMedals();
			}

			public List<TaskItem> loadMedals() throws Exception {
				List<TaskItem> medals = new ArrayList<>();
				// Reads all rows, in the table's own order, with no filter.
				Cursor cursor = mSQLiteDatabase.query("t_medal_info", null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("medal_id"));
					int preId = cursor.getInt(cursor.getColumnIndex("pre_medal_id"));
					int nextId = cursor.getInt(cursor.getColumnIndex("next_medal_id"));
					int weight = cursor.getInt(cursor.getColumnIndex("weight"));
					int type = cursor.getInt(cursor.getColumnIndex("progess_type"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String picPath = cursor.getString(cursor.getColumnIndex("picture"));
					String description = cursor.getString(cursor.getColumnIndex("desc"));
					// Each column lands in the property saveMedals wrote it from: type holds
					// count, level holds maxCount, min_progess holds timeLimit, max_progess holds
					// rank and upd_dt holds sortIndex. Likewise pre_medal_id and next_medal_id
					// hold progress and total.
					int sumProgess = cursor.getInt(cursor.getColumnIndex("type"));
					int level = cursor.getInt(cursor.getColumnIndex("level"));
					int minProgess = cursor.getInt(cursor.getColumnIndex("min_progess"));
					int maxProgess = cursor.getInt(cursor.getColumnIndex("max_progess"));
					// get_condition and prompt are read with getString to feed setExtra and
					// setRoute, matching the getExtra and getRoute values that saveMedals stores.
					String getCondition = cursor.getString(cursor.getColumnIndex("get_condition"));
					String prompt = cursor.getString(cursor.getColumnIndex("prompt"));
					String unit = cursor.getString(cursor.getColumnIndex("unit"));
					int updDt = cursor.getInt(cursor.getColumnIndex("upd_dt"));

					TaskItem medal = new TaskItem(id);
					medal.setProgress(preId);
					medal.setTotal(nextId);
					medal.setSortWeight(weight);
					medal.setType(type);
					medal.setTitle(name);
					// picture holds the description and desc holds the icon URL, the same crossing
					// saveMedals uses when writing.
					medal.setDescription(picPath);
					medal.setIconUrl(description);
					medal.setCount(sumProgess);
					medal.setMaxCount(level);
					medal.setTimeLimit(minProgess);
					medal.setRank(maxProgess);
					medal.setExtra(getCondition);
					medal.setRoute(prompt);
					medal.setSubtitle(unit);
					medal.setSortIndex(updDt);
					medals.add(medal);
				}
				cursor.close();
				return medals;
			}
		});
	}

	public void saveMedals(final List<TaskItem> items) {
		// A null or empty list keeps the current medals.
		if (items == null || items.isEmpty()) return;
		submit(new Runnable() {

			@Override
			public void run() {
				// Emptying first leaves the table holding exactly these items. With no primary
				// key, every duplicate in the list is inserted.
				deleteAll();
				for (Object object : items) {
					TaskItem item = (TaskItem) object;
					ContentValues values = new ContentValues();
					values.put("medal_id", item.getTaskId());
					values.put("pre_medal_id", item.getProgress());
					values.put("next_medal_id", item.getTotal());
					values.put("weight", item.getSortWeight());
					values.put("progess_type", item.getType());
					values.put("name", item.getTitle());
					values.put("picture", item.getDescription());
					values.put("desc", item.getIconUrl());
					values.put("type", item.getCount());
					values.put("level", item.getMaxCount());
					values.put("min_progess", item.getTimeLimit());
					values.put("max_progess", item.getRank());
					values.put("get_condition", item.getExtra());
					values.put("prompt", item.getRoute());
					values.put("unit", item.getSubtitle());
					values.put("upd_dt", item.getSortIndex());
					mSQLiteDatabase.insert("t_medal_info", null, values);
				}
			}
		});
	}

}
