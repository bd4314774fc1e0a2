/*
 * Names the app's SQLite file and, when the database is first created, builds one table for each
 * of the two bean classes through the inherited createTable.
 */
package com.torvonor.campusshopping.persists;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torvonor.campusshopping.bean.CategoryInfo;
import com.torvonor.campusshopping.bean.ShopCarInfo;

/**
 * 本应用的数据库, 建立MyApplication.onCreateProviders所注册的两个Provider使用的表。
 */
public class CampusDatabaseHelper extends DatabaseHelper {

	/**
	 * All tables live in this one file, so a different name means the app opens a new, empty
	 * database.
	 */
	private static final String DATABASE_NAME = "campusshopping.db";

	public CampusDatabaseHelper(Context context) {
		super(context, DATABASE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(CategoryInfo.class, db);
		createTable(ShopCarInfo.class, db);
	}
}
