/*
 * Keeps named groups of hot words in t_cfg_hot_word, one row per group name (tag), with the
 * group's words joined into a single comma-separated text. saveHotWords upserts groups,
 * loadHotWords splits each row back into a list, and clearHotWords empties the table. All database
 * work goes through submit.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.model2.ItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

public class HotWordTable extends DataTable {

	@Override
	public String getTableName() {
		return "t_cfg_hot_word";
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("tag", "text");
		values.put("words", "text");

		DatabaseUtil.createTable(db, "t_cfg_hot_word", values, "primary key(tag)");
	}

	@Override
	public void upgradeTableToV13(SQLiteDatabase db) {
		createTable(db);
	}

	public void saveHotWords(final List<ItemGroup> words) {
		if (words == null || words.isEmpty()) return;
		// The snapshot stops later changes to the caller's list from altering what the queued
		// write sees; the ItemGroup objects themselves are still shared.
		final ArrayList<ItemGroup> copy = new ArrayList<>(words);
		submit(new Runnable() {

			@Override
			public void run() {
				for (ItemGroup item : copy) {
					if (item == null) {
						continue;
					}

					ContentValues values = new ContentValues();
					// Words are stored as one comma-separated string
					String value = "";
					// Commas go only between items: a, b, c gives "a,b,c", and a group with no
					// items gives an empty string.
					for (int i = 0; i < item.getItems().size(); i++) {
						if (i < item.getItems().size() - 1) {
							value += item.getItems().get(i) + ",";
						} else {
							value += item.getItems().get(i);
						}
					}
					values.put("words", value);
					values.put("tag", item.getName());
					// replace, keyed on the tag primary key, overwrites any existing group with
					// the same name. Groups missing from this list stay in the table, since
					// nothing is deleted here.
					mSQLiteDatabase.replace("t_cfg_hot_word", null, values);
				}
			}
		});
	}

	public List<ItemGroup> loadHotWords() {
		return submit(new Callable<List<ItemGroup>>() {

			@Override
			public List<ItemGroup> call() throws Exception {
				// This call resolves to the anonymous class's own loadHotWords below, not the
				// outer method, so it does not submit again.
				return loadHotWords();
			}

			public List<ItemGroup> loadHotWords() {
				List<ItemGroup> words = new ArrayList<>(0);
				Cursor cursor = mSQLiteDatabase.query("t_cfg_hot_word", null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					String type = cursor.getString(cursor.getColumnIndex("tag"));
					String content = cursor.getString(cursor.getColumnIndex("words"));
					ItemGroup group = new ItemGroup();
					group.setName(type);
					group.setItems(splitWords(content));
					words.add(group);
				}

				if (cursor != null) {
					cursor.close();
				}
				return words;
			}
		});
	}

	private List<String> splitWords(String words) {
		List<String> items = new ArrayList<String>();
		// StringTokenizer drops empty tokens, so "a,,b" loads as a and b, and an empty string
		// loads as an empty list. A word that itself contains a comma comes back split in two.
		StringTokenizer tokenizer = new StringTokenizer(words, ",");
		while (tokenizer.hasMoreTokens()) {
			items.add(tokenizer.nextToken());
		}
		return items;
	}

	public void clearHotWords() {
		submit(new Runnable() {

			@Override
			public void run() {
				mSQLiteDatabase.delete("t_cfg_hot_word", null, null);
			}
		});

	}

}
