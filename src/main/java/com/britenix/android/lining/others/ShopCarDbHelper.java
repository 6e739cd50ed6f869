/*
 * Stores shopping-cart lines in a local SQLite table with one text column per product field, and
 * keeps a running item total in shared preferences under "shopcartnum". insertProduct opens a
 * writable database and calls SearchData to load the rows with the same code and sku. It then
 * either updates that row with the summed count or inserts a new row, adds the new quantity to the
 * total and closes the database. SearchData relies on the db field that insertProduct opens first.
 */
package com.britenix.android.lining.others;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ShopCarDbHelper extends SQLiteOpenHelper {
	
	public static final int DATABASE_VERSION = 1;
	
	public static final String DATABASE_NAME = "shpcar.db";

	public static final String TABLE_NAME = "shopcar";
	public static final String PRODUCT_CODE = "code";
	public static final String PRODUCT_NAME = "name";
	public static final String PRODUCT_PRICE = "price";
	public static final String PRODUCT_STYLES = "styles";
	public static final String PRODUCT_IMAGE = "image";
	public static final String PRODUCT_IMAGEURL = "imageUrl";
	public static final String PRODUCT_SIZE = "size";
	public static final String PRODUCT_SKU = "sku";
	public static final String PRODUCT_COUNT = "count";
	public static final String SAVE_PRICE = "save_price";
	
	private ArrayList<ShopCarBean> carList;
	
	private SharedPreferences pref;
	
	SQLiteDatabase db = null;

	/**
	 * pref receives the running cart total that insertProduct updates after each successful write.
	 */
	public ShopCarDbHelper(Context context, int version,SharedPreferences pref) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.pref = pref;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text, so prices and counts are stored as strings and parsed only when
		// summed.
		StringBuffer sql = new StringBuffer();
		sql.append("create table ");
		sql.append(TABLE_NAME);
		sql.append(" (");
		sql.append(PRODUCT_CODE);
		sql.append(" text,");
		sql.append(PRODUCT_NAME);
		sql.append(" text,");
		sql.append(PRODUCT_PRICE);
		sql.append(" text,");
		sql.append(PRODUCT_STYLES);
		sql.append(" text,");
		sql.append(PRODUCT_IMAGE);
		sql.append(" text,");
		sql.append(PRODUCT_IMAGEURL);
		sql.append(" text,");
		sql.append(PRODUCT_SIZE);
		sql.append(" text,");
		sql.append(PRODUCT_SKU);
		sql.append(" text,");
		sql.append(PRODUCT_COUNT);
		sql.append(" text,");
		sql.append(SAVE_PRICE);
		sql.append(" text");
		sql.append(");");

		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it empty, so all stored cart rows are
		// discarded.
		db.execSQL("drop table if exists " + TABLE_NAME);
		onCreate(db);
	}

	public void insertProduct(String code,String name,String price,String styles,String image,String imageUrl,
			String size,String sku,String count,String save_price) {
		// count is parsed before the database is opened; a non-numeric value throws here and
		// nothing is written.
		int number = Integer.parseInt(count);
		db = getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ");
		sql.append(TABLE_NAME);
		sql.append(" (");
		sql.append(PRODUCT_CODE);
		sql.append(",");
		sql.append(PRODUCT_NAME);
		sql.append(",");
		sql.append(PRODUCT_PRICE);
		sql.append(",");
		sql.append(PRODUCT_STYLES);
		sql.append(",");
		sql.append(PRODUCT_IMAGE);
		sql.append(",");
		sql.append(PRODUCT_IMAGEURL);
		sql.append(",");
		sql.append(PRODUCT_SIZE);
		sql.append(",");
		sql.append(PRODUCT_SKU);
		sql.append(",");
		sql.append(PRODUCT_COUNT);
		sql.append(",");
		sql.append(SAVE_PRICE);
		sql.append(") values(");
		// Must come after getWritableDatabase, because SearchData queries through the db field.
		SearchData(code,sku);
		try {
			// an existing row with the same code and sku gets its count raised
			if (carList.size() > 0) {
				if (!"".equals(count)) {
					// Only the first matching row's count is added. Example: a stored count "2"
					// plus a new count "3" gives intcount 5, written as "5".
					int intcount = number + Integer.parseInt(carList.get(0).getProduct_count());
					count = ""+intcount;
				}
				String where = PRODUCT_CODE + "=? and " + PRODUCT_SKU + " = ?";
				String placeArgs[] = { code,sku };
				ContentValues values = new ContentValues();
				values.put(PRODUCT_CODE, code);
				values.put(PRODUCT_NAME,name);
				values.put(PRODUCT_PRICE, price);
				values.put(PRODUCT_STYLES, styles);
				values.put(PRODUCT_IMAGE, image);
				values.put(PRODUCT_IMAGEURL, imageUrl);
				values.put(PRODUCT_SIZE, size);
				values.put(PRODUCT_SKU, sku);
				values.put(PRODUCT_COUNT, count);
				values.put(SAVE_PRICE, save_price);
				// The update rewrites every column of all rows that match code and sku, not only
				// the count.
				db.update(TABLE_NAME, values, where, placeArgs);
			} else {
				sql.append("?, ?, ?, ?, ?, ?, ?, ?, ?,?);");
				db.execSQL(sql.toString(), new Object[] { code, name, price, styles, image, imageUrl,
						size, sku, count, save_price });
			}
			// The total grows only by the newly added quantity, by 3 in the example above, whether
			// a row was updated or inserted.
			int num = pref.getInt("shopcartnum", 0);
			num += number;
			pref.edit().putInt("shopcartnum",num).commit();
			
		} catch (Exception e) {
		} finally {
			// The database is closed at the end of every call, including failed ones, and the next
			// call reopens it.
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Rebuilds carList from rows that match code and sku. If the query throws, the list stays
	 * empty.
	 */
	private void SearchData(String code,String sku) {
		carList = new ArrayList<ShopCarBean>();
		String columns[] = { "code","sku","count" };
		String where = PRODUCT_CODE + "=? and " + PRODUCT_SKU + " = ?";
		String placeArgs[] = { code,sku };
		Cursor cursor = null;
		System.out.println("sqilite database ------->");
		try {
			// Only code, sku and count are read, so the beans built here leave every other field
			// null.
			cursor = db.query(TABLE_NAME, columns, where, placeArgs, null,null, null);
			while (cursor.moveToNext()) {
				ShopCarBean suitProduct = new ShopCarBean();
				suitProduct.setProduct_code(cursor.getString(0));
				suitProduct.setProduct_sku(cursor.getString(1));
				suitProduct.setProduct_count(cursor.getString(2));
				carList.add(suitProduct);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
