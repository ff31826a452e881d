/*
 * Mirrors a list of gift product profiles into the table t_cfg_gift_product and reads them back.
 * createTable and the version hooks shape the schema. loadProducts and saveProducts pass the real
 * query or rewrite to submit, which runs queryProducts or writeProducts against mSQLiteDatabase.
 * Each save replaces the whole table, so a later load returns only the last saved list. The
 * column-to-property pairing is spelled out twice, in queryProducts and in writeProducts, and both
 * must change together.
 */
package database.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.GiftProfile;

import java.util.ArrayList;
import java.util.List;

public class GiftProductTable extends DataTable {

	@Override
	public String getTableName() {
		return "t_cfg_gift_product";
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// This ContentValues maps each column name to its SQL type for DatabaseUtil.createTable;
		// it holds no row data. product_id is the primary key, so each id can appear only once.
		ContentValues values = new ContentValues();

		values.put("product_id", "integer");
		values.put("product_name", "text");
		values.put("product_price", "integer");
		values.put("room_anim_type", "tinyint");
		values.put("me_anim_type", "tinyint");
		values.put("product_weight", "integer");
		values.put("product_begin_date", "bigint");
		values.put("product_end_date", "bigint");
		values.put("product_is_valid", "tinyint");
		values.put("product_is_new", "tinyint");
		values.put("shop_id", "integer");
		values.put("is_svga", "tinyint");
		values.put("gift_count","integer");
		values.put("gift_id","integer");

		DatabaseUtil.createTable(db, "t_cfg_gift_product", values, "primary key(product_id)");
	}

	@Override
	public void upgradeTableToV21(SQLiteDatabase db) {
		// A database that reaches version 21 gets the table built from scratch with the full
		// current column set.
		createTable(db);
	}

	@Override
	public void upgradeTableToV38(SQLiteDatabase db) {
		super.upgradeTableToV38(db);
	}

	@Override
	public void upgradeTableToV39(SQLiteDatabase db) {
		// The alter fails when is_svga already exists, as it does in a table built by createTable;
		// catching the exception lets the upgrade carry on.
		try {
			db.execSQL("alter table t_cfg_gift_product add column is_svga integer default 0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void upgradeTableToV48(SQLiteDatabase db) {
		// Both alters share one try, so if the first throws, gift_id is not added by this hook
		// either; the log line below runs in both cases.
		try {
			db.execSQL("alter table t_cfg_gift_product add column gift_count integer default 0");
			db.execSQL("alter table t_cfg_gift_product add column gift_id integer default 0");

		} catch (Exception e) {
			AppLogger.d(TAG, e.toString());
			e.printStackTrace();
		}
		AppLogger.d(TAG, "t_cfg_gift_product upgrade from v47 to v48.");
	}

	public List<GiftProfile> loadProducts() {
		// Returns whatever submit produces from running queryProducts.
		return submit(this::queryProducts);
	}

	private List queryProducts() throws Exception {
		List<GiftProfile> products = new ArrayList<>();
		// Reads every row and column with no filter or ordering, so the list follows the table's
		// own row order.
		Cursor cursor = mSQLiteDatabase.query("t_cfg_gift_product", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("product_id"));
			String name = cursor.getString(cursor.getColumnIndex("product_name"));
			int gold = cursor.getInt(cursor.getColumnIndex("product_price"));
			int charm = cursor.getInt(cursor.getColumnIndex("room_anim_type"));
			int points = cursor.getInt(cursor.getColumnIndex("me_anim_type"));
			int priority = cursor.getInt(cursor.getColumnIndex("product_weight"));
			// These pairs mirror writeProducts: product_begin_date holds expireTime and
			// product_end_date holds startTime, so a saved profile loads back with the same
			// values.
			long expireTime = cursor.getLong(cursor.getColumnIndex("product_begin_date"));
			long startTime = cursor.getLong(cursor.getColumnIndex("product_end_date"));
			// Flags are stored as 0 or 1, and only an exact 1 reads back as true: product_is_valid
			// 1 sets vip, while 0 or any other number clears it. Likewise is_svga feeds
			// setAvailable, gift_id feeds maxCount and gift_count feeds minCount.
			int available = cursor.getInt(cursor.getColumnIndex("product_is_valid"));
			int limited = cursor.getInt(cursor.getColumnIndex("product_is_new"));
			int stock = cursor.getInt(cursor.getColumnIndex("shop_id"));
			boolean isSvga = cursor.getInt(cursor.getColumnIndex("is_svga")) == 1;
			int maxCount = cursor.getInt(cursor.getColumnIndex("gift_id"));
			int minCount = cursor.getInt(cursor.getColumnIndex("gift_count"));

			GiftProfile product = new GiftProfile(id);
			product.setName(name);
			product.setPrice(gold);
			product.setCharm(charm);
			product.setPoint(points);
			product.setPriority(priority);
			product.setExpireTime(expireTime);
			product.setStartTime(startTime);
			product.setVip(available == 1);
			product.setLimited(limited == 1);
			product.setStock(stock);
			product.setAvailable(isSvga);
			product.setMaxCount(maxCount);
			product.setMinCount(minCount);
			products.add(product);
		}
		cursor.close();
		return products;
	}

	public void saveProducts(List<GiftProfile> products) {
		// A null or empty list is ignored, so saving nothing never wipes the stored products.
		if (products == null || products.isEmpty()) return;
		submit(() -> writeProducts(products));
	}

	private void writeProducts(List products) {
		// Emptying the table first makes the stored set exactly this list. Because product_id is
		// the primary key, a second profile with the same id fails to insert, and only the first
		// is kept.
		deleteAll();
		for (Object object : products) {
			GiftProfile product = (GiftProfile) object;
			ContentValues values = new ContentValues();
			values.put("product_id", product.getId());
			values.put("product_name", product.getName());
			values.put("product_price", product.getPrice());
			values.put("room_anim_type", product.getCharm());
			values.put("me_anim_type", product.getPoint());
			values.put("product_weight", product.getPriority());
			values.put("product_begin_date", product.getExpireTime());
			values.put("product_end_date", product.getStartTime());
			// Booleans are written as 1 or 0 to match the == 1 checks in queryProducts.
			values.put("product_is_valid", product.isVip() ? 1 : 0);
			values.put("product_is_new", product.isLimited() ? 1 : 0);
			values.put("shop_id", product.getStock());
			values.put("is_svga", product.isAvailable() ? 1 : 0);
			values.put("gift_id", product.getMaxCount());
			values.put("gift_count", product.getMinCount());
			mSQLiteDatabase.insert("t_cfg_gift_product", null, values);
		}
	}
}
