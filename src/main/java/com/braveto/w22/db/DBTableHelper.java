/*
 * Creates or opens notification.db at version 4, which holds one table of notifications with type,
 * content and timestamp. Any version increase drops that table and recreates it empty, so stored
 * notifications are lost on upgrade.
 */
package com.braveto.w22.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 通知存入数据库DB
 */
public class DBTableHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "notification.db";

    public DBTableHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createNotificationTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS table_notification");
            onCreate(db);
        }
    }

    /**
     * Also called from onUpgrade after the drop; IF NOT EXISTS lets a repeat call pass without
     * error.
     */
    void createNotificationTable(SQLiteDatabase db) {
        String CREATE_TABLE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS  table_notification ( _id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,content TEXT,timeStamp INTEGER)";
        db.execSQL(CREATE_TABLE_NOTIFICATION);
    }
}
