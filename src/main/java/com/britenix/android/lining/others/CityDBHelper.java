/*
 * Builds the database the first time it is opened. onCreate makes the three tables, then reads the
 * asset line by line and finds each line's column names by its first field. onUpgrade drops the
 * tables and runs onCreate again. Blank lines and lines that start with # are skipped.
 */
package com.britenix.android.lining.others;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The province, city and area tables of the address wheels. They are created and filled on
 * first use from the region file that ships in the assets, one row a line: the table name, then
 * the values of its columns in the order of {@link #COLUMNS}. A city's father is its province's
 * id and an area's father its city's id; only rows with IsShow 1 are offered.
 */
public class CityDBHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;

	public static final String DATABASE_NAME = "city.db";

	public static final String REGION_FILE = "region.txt";

	/** The columns of each table, in the order of the region file. */
	private static final Map<String, String[]> COLUMNS = new HashMap<String, String[]>();
	static {
		COLUMNS.put("province", new String[] { "provinceID", "province" });
		COLUMNS.put("city", new String[] { "cityID", "CityName", "father", "IsShow" });
		COLUMNS.put("area", new String[] { "areaID", "area", "father", "IsShow", "PostalCode" });
	}

	private Context context;

	public CityDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table province (provinceID integer primary key, province text)");
		db.execSQL("create table city (cityID integer primary key, CityName text,"
				+ " father integer, IsShow integer)");
		db.execSQL("create table area (areaID integer primary key, area text,"
				+ " father integer, IsShow integer, PostalCode text)");
		// Runs inside the helper's creation transaction, so a thrown exception leaves no
		// half-filled tables, and creation is tried again on the next open.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(
				REGION_FILE), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// A plain split on commas, so names must not contain commas. For example,
				// "city,12,Name,3,1" fills cityID 12, CityName Name, father 3 and IsShow 1, and
				// any fields past the columns are ignored. An unknown table name or a line with
				// too few fields throws, which stops creation.
				String[] fields = line.split(",");
				String[] columns = COLUMNS.get(fields[0]);
				ContentValues values = new ContentValues();
				for (int i = 0; i < columns.length; i++) {
					values.put(columns[i], fields[i + 1].trim());
				}
				// insertOrThrow makes a duplicate id fail creation instead of being skipped.
				db.insertOrThrow(fields[0], null, values);
			}
		} catch (IOException e) {
			// Wrapped as unchecked so it can leave onCreate, which declares no checked exception.
			throw new IllegalStateException("cannot read " + REGION_FILE, e);
		}
	}

	/**
	 * The tables hold only shipped data, so a new version builds them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists province");
		db.execSQL("drop table if exists city");
		db.execSQL("drop table if exists area");
		onCreate(db);
	}
}
