/*
 * Opens the app's SQLite database file "taxiwebgps" at version 1. Both callbacks are empty, so
 * raising the version changes nothing in the file.
 */
package com.calrador.taxiwebgpstaxIpiales.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database; no screen reads or writes a table yet, so it creates none. */
public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

	public AdminSQLiteOpenHelper(Context context) {
		super(context, "taxiwebgps", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
