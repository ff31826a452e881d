/*
 * Stores the shop list as rows of id, name and a 0/1 flag in t_cfg_gift_shop. loadShops reads the
 * rows back into GiftTarget objects and saveShops overwrites the table, and both run their
 * database work through submit.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.GiftTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GiftShopTable extends DataTable {

	@Override
	public String getTableName() {
		return "t_cfg_gift_shop";
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// Column names map to SQL types here, not to row data; shop_id is the primary key.
		ContentValues values = new ContentValues();

		values.put("shop_id", "integer");
		values.put("shop_name", "text");
		values.put("shop_is_valid", "tinyint");

		DatabaseUtil.createTable(db, "t_cfg_gift_shop", values, "primary key(shop_id)");
	}

	@Override
	public void upgradeTableToV21(SQLiteDatabase db) {
		createTable(db);
	}

	public List<GiftTarget> loadShops() {
		return submit(new Callable<List<GiftTarget>>() {

			@Override
			public List<GiftTarget> call() throws Exception {
				List<GiftTarget> shops = new ArrayList<>();
				Cursor cursor = mSQLiteDatabase.query("t_cfg_gift_shop", null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("shop_id"));
					String name = cursor.getString(cursor.getColumnIndex("shop_name"));
					int selected = cursor.getInt(cursor.getColumnIndex("shop_is_valid"));

					GiftTarget target = new GiftTarget(id);
					target.setName(name);
					// Only a stored 1 yields selected; the flag is kept in the column named
					// shop_is_valid.
					target.setSelected(selected == 1);
					shops.add(target);
				}
				cursor.close();
				return shops;
			}
		});
	}

	public void saveShops(final List<GiftTarget> shops) {
		// A null or empty list leaves the stored shops untouched.
		if (shops == null || shops.isEmpty()) return;
		submit(new Runnable() {

			@Override
			public void run() {
				// Clearing first makes the table hold exactly the given list. A repeated shop_id
				// fails to insert, so the first copy stays.
				deleteAll();
				for (Object object : shops) {
					GiftTarget shop = (GiftTarget) object;
					ContentValues values = new ContentValues();
					values.put("shop_id", shop.getId());
					values.put("shop_name", shop.getName());
					values.put("shop_is_valid", shop.isSelected() ? 1 : 0);
					mSQLiteDatabase.insert("t_cfg_gift_shop", null, values);
				}
			}
		});
	}

}
