/*
 * Creates or opens helodata.db at version 3, with a person table for measurement rows and a plugin
 * table for package names. On upgrade, whatever the old version, it makes sure person has a
 * quality column.
 */
package com.braveto.w22.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 3;
	// 数据库名称
	private static String DATABASE_NAME = "helodata.db";


	public DBHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS person(_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, measuretype VARCHAR, measuredate VARCHAR, measureData VARCHAR,macaddr VARCHAR, quality VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS plugin(_id  INTEGER PRIMARY KEY AUTOINCREMENT, pluginname VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion ,int newVersion ) {
		// A LIMIT 0 query returns no rows but still reports the column names, so this checks the
		// schema cheaply. The column is added only when missing, so running the upgrade again does
		// not fail.
		Cursor cursor = db.rawQuery("SELECT * FROM person LIMIT 0", null);
		boolean hasQuality;
		try {
			hasQuality = cursor.getColumnIndex("quality") != -1;
		} finally {
			cursor.close();
		}
		if (!hasQuality) {
			db.execSQL("ALTER TABLE person ADD quality VARCHAR");
		}
	}

}
